// Stand-in for the maker's BLE library (not served): the connection events a BleManager reports.
package com.pelvera.android.blelibrary.core;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public interface BleManagerCallbacks {
    void onDeviceConnecting(@NonNull BluetoothDevice device);

    void onDeviceConnected(@NonNull BluetoothDevice device);

    void onDeviceDisconnecting(@NonNull BluetoothDevice device);

    void onDeviceDisconnected(@NonNull BluetoothDevice device);

    void onLinkLossOccurred(@NonNull BluetoothDevice device);

    void onServicesDiscovered(@NonNull BluetoothDevice device, boolean optionalServicesFound);

    void onDeviceReady(@NonNull BluetoothDevice device);

    void onBondingRequired(@NonNull BluetoothDevice device);

    void onBonded(@NonNull BluetoothDevice device);

    void onBondingFailed(@NonNull BluetoothDevice device);

    void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode);

    void onDeviceNotSupported(@NonNull BluetoothDevice device);

    boolean shouldEnableBatteryLevelNotifications(@NonNull BluetoothDevice device);

    void onBatteryValueReceived(@NonNull BluetoothDevice device, int value);
}
