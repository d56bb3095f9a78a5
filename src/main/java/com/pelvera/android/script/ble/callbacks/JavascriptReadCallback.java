/*
 * Passes each received value to the stored Rhino function through XOneJavascript.run, with two
 * arguments: the bytes as a string, then the first byte read as an unsigned number.
 */
package com.pelvera.android.script.ble.callbacks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;

import com.pelvera.android.blelibrary.core.callback.DataReceivedCallback;
import com.pelvera.android.blelibrary.core.data.Data;
import com.pelvera.android.javascript.XOneJavascript;

import org.mozilla.javascript.Function;

/**
 * Hands the value read to a JavaScript function as its text and as its first unsigned byte, so
 * one callback serves both string and byte reads.
 */
public class JavascriptReadCallback implements DataReceivedCallback {
    private final Function jsCallback;

    public JavascriptReadCallback(@NonNull Function jsCallback) {
        this.jsCallback = jsCallback;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        // For the value 41 42 the function receives "AB" and 65. The second argument may be null,
        // a case Uint8ReceivedSyncCallback also handles.
        XOneJavascript.run(jsCallback, data.getStringValue(0), data.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
    }
}
