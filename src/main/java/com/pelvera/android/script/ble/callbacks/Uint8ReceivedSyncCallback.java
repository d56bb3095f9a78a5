/*
 * Stores the first received byte as a number from 0 to 255 for a caller to fetch after a read.
 * Each delivery overwrites the one before.
 */
package com.pelvera.android.script.ble.callbacks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;

import com.pelvera.android.blelibrary.core.callback.DataReceivedCallback;
import com.pelvera.android.blelibrary.core.data.Data;

/**
 * Keeps the first byte read as an unsigned 8-bit number.
 */
public class Uint8ReceivedSyncCallback implements DataReceivedCallback {
    private int value;

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        Integer nValue = data.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // A null result from getIntValue becomes 0, which cannot be told apart from a real 0 byte.
        // A byte 0xFF becomes 255, not -1.
        value = nValue == null ? 0 : nValue;
    }

    public int getValue() {
        return value;
    }
}
