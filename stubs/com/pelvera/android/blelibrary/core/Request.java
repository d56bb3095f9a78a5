// Stand-in for the maker's BLE library (not served): one GATT operation, run from the manager's queue.
package com.pelvera.android.blelibrary.core;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;

public class Request {
    enum Type {
        WRITE,
        READ,
        WRITE_DESCRIPTOR
    }

    final BleManager<?> manager;
    final Type type;
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;
    final CountDownLatch latch = new CountDownLatch(1);
    Exception error;

    Request(BleManager<?> manager, Type type, @Nullable BluetoothGattCharacteristic characteristic, @Nullable byte[] value) {
        this.manager = manager;
        this.type = type;
        this.characteristic = characteristic;
        this.value = value;
    }

    public void enqueue() {
        manager.enqueue(this);
    }

    void onValue(byte[] value) {
    }

    /** Ends the request, with the reason it failed or null. */
    void finish(@Nullable Exception error) {
        this.error = error;
        latch.countDown();
    }
}
