/*
 * Stores the latest received value as a string for a caller to fetch after a read. Each delivery
 * overwrites the one before.
 */
package com.pelvera.android.script.ble.callbacks;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.pelvera.android.blelibrary.core.callback.DataReceivedCallback;
import com.pelvera.android.blelibrary.core.data.Data;

/**
 * Keeps the bytes read as UTF-8 text.
 */
public class StringReceivedSyncCallback implements DataReceivedCallback {
    /**
     * Null until onDataReceived has run at least once.
     */
    private String value;

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        value = data.getStringValue(0);
    }

    public String getValue() {
        return value;
    }
}
