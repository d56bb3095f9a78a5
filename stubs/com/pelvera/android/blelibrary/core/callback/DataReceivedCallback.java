// Stand-in for the maker's BLE library (not served): receives the value a request read.
package com.pelvera.android.blelibrary.core.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.pelvera.android.blelibrary.core.data.Data;

public interface DataReceivedCallback {
    void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data);
}
