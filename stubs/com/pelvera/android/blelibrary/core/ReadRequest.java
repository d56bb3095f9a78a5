// Stand-in for the maker's BLE library (not served): reads a characteristic and hands its value on.
package com.pelvera.android.blelibrary.core;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvera.android.blelibrary.core.callback.DataReceivedCallback;
import com.pelvera.android.blelibrary.core.data.Data;
import com.pelvera.android.blelibrary.core.exception.BluetoothDisabledException;
import com.pelvera.android.blelibrary.core.exception.DeviceDisconnectedException;
import com.pelvera.android.blelibrary.core.exception.InvalidRequestException;
import com.pelvera.android.blelibrary.core.exception.RequestFailedException;

public class ReadRequest extends Request {
    private DataReceivedCallback callback;

    ReadRequest(BleManager<?> manager, @Nullable BluetoothGattCharacteristic characteristic) {
        super(manager, Type.READ, characteristic, null);
    }

    @NonNull
    public ReadRequest with(@NonNull DataReceivedCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Runs the request and blocks until its value has reached the callback. */
    public void await(@NonNull DataReceivedCallback callback) throws DeviceDisconnectedException, RequestFailedException, InvalidRequestException, BluetoothDisabledException {
        this.callback = callback;
        enqueue();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DeviceDisconnectedException();
        }

        if (error instanceof BluetoothDisabledException)
            throw (BluetoothDisabledException) error;
        if (error instanceof DeviceDisconnectedException)
            throw (DeviceDisconnectedException) error;
        if (error instanceof InvalidRequestException)
            throw (InvalidRequestException) error;
        if (error instanceof RequestFailedException)
            throw (RequestFailedException) error;
    }

    @Override
    void onValue(byte[] value) {
        if (callback != null)
            callback.onDataReceived(manager.getDevice(), new Data(value));
    }
}
