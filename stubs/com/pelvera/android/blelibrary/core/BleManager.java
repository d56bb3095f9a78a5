// Stand-in for the maker's BLE library (not served): connects to a device, checks its services and runs
// GATT requests one at a time from a queue, reporting connection events to the callbacks.
package com.pelvera.android.blelibrary.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvera.android.blelibrary.core.data.Data;
import com.pelvera.android.blelibrary.core.exception.BluetoothDisabledException;
import com.pelvera.android.blelibrary.core.exception.DeviceDisconnectedException;
import com.pelvera.android.blelibrary.core.exception.InvalidRequestException;
import com.pelvera.android.blelibrary.core.exception.RequestFailedException;

import java.util.ArrayDeque;
import java.util.UUID;

public abstract class BleManager<E extends BleManagerCallbacks> {
    private static final String TAG = "BleManager";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final ArrayDeque<Request> lstQueue = new ArrayDeque<>();
    private E callbacks;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private Request currentRequest;
    private boolean bConnected;
    private boolean bInitializing;
    private boolean bHoldQueue;

    public BleManager(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public void setGattCallbacks(@NonNull E callbacks) {
        this.callbacks = callbacks;
    }

    @NonNull
    protected abstract BleManagerGattCallback getGattCallback();

    BluetoothDevice getDevice() {
        return device;
    }

    public void connect(@NonNull BluetoothDevice device) {
        this.device = device;
        callbacks.onDeviceConnecting(device);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * This stub reports onDeviceDisconnected and fails the current request at once. On Android,
     * BluetoothGatt.disconnect only starts the disconnection, and the state change arrives later
     * through onConnectionStateChange.
     */
    public void disconnect() {
        if (gatt == null)
            return;
        callbacks.onDeviceDisconnecting(device);
        gatt.disconnect();
        onDisconnected();
    }

    @NonNull
    protected Request writeCharacteristic(@Nullable BluetoothGattCharacteristic characteristic, @Nullable Data data) {
        return new Request(this, Request.Type.WRITE, characteristic, data == null ? null : data.getValue());
    }

    @NonNull
    protected ReadRequest readCharacteristic(@Nullable BluetoothGattCharacteristic characteristic) {
        return new ReadRequest(this, characteristic);
    }

    @NonNull
    protected Request enableNotifications(@Nullable BluetoothGattCharacteristic characteristic) {
        return new Request(this, Request.Type.WRITE_DESCRIPTOR, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    @NonNull
    protected Request enableIndications(@Nullable BluetoothGattCharacteristic characteristic) {
        return new Request(this, Request.Type.WRITE_DESCRIPTOR, characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    protected void DebugLog(String sMessage) {
        Log.d(TAG, sMessage);
    }

    void enqueue(Request request) {
        synchronized (lstQueue) {
            lstQueue.add(request);
        }
        nextRequest();
    }

    private void nextRequest() {
        Request request;
        synchronized (lstQueue) {
            if (bHoldQueue || currentRequest != null)
                return;
            request = currentRequest = lstQueue.poll();
        }

        if (request == null) {
            if (bInitializing) {
                bInitializing = false;
                callbacks.onDeviceReady(device);
            }
            return;
        }

        Exception error = startRequest(request);
        if (error != null)
            finishRequest(error);
    }

    /** Starts the GATT operation; returns why it can't run, or null when its callback will end it. */
    @Nullable
    private Exception startRequest(Request request) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !adapter.isEnabled())
            return new BluetoothDisabledException();
        if (!bConnected)
            return new DeviceDisconnectedException();
        if (request.characteristic == null)
            return new InvalidRequestException();

        boolean bStarted;
        switch (request.type) {
            case WRITE:
                request.characteristic.setValue(request.value);
                bStarted = gatt.writeCharacteristic(request.characteristic);
                break;
            case READ:
                bStarted = gatt.readCharacteristic(request.characteristic);
                break;
            default:
                BluetoothGattDescriptor descriptor = request.characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null)
                    return new InvalidRequestException();
                gatt.setCharacteristicNotification(request.characteristic, true);
                descriptor.setValue(request.value);
                bStarted = gatt.writeDescriptor(descriptor);
                break;
        }
        return bStarted ? null : new RequestFailedException(BluetoothGatt.GATT_FAILURE);
    }

    private void finishRequest(@Nullable Exception error) {
        Request request;
        synchronized (lstQueue) {
            request = currentRequest;
            currentRequest = null;
        }
        if (request == null)
            return;
        if (error != null)
            DebugLog(request.type + " request failed: " + error.getMessage());
        request.finish(error);
        nextRequest();
    }

    private void finishRequest(int nStatus) {
        finishRequest(nStatus == BluetoothGatt.GATT_SUCCESS ? null : new RequestFailedException(nStatus));
    }

    private void onDisconnected() {
        if (!bConnected)
            return;
        bConnected = false;
        bInitializing = false;
        getGattCallback().onDeviceDisconnected();
        callbacks.onDeviceDisconnected(device);
        finishRequest(new DeviceDisconnectedException());
        // The requests still waiting fail through startRequest's own checks.
        nextRequest();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BleManager.this.gatt = gatt;
                bConnected = true;
                callbacks.onDeviceConnected(device);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!getGattCallback().isRequiredServiceSupported(gatt)) {
                callbacks.onDeviceNotSupported(device);
                disconnect();
                return;
            }

            callbacks.onServicesDiscovered(device, false);
            bInitializing = true;
            bHoldQueue = true;
            getGattCallback().initialize();
            bHoldQueue = false;
            nextRequest();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Request request = currentRequest;
            if (request != null && status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    request.onValue(characteristic.getValue());
                } catch (RuntimeException e) {
                    DebugLog("Read callback failed: " + e);
                }
            }
            finishRequest(status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            finishRequest(status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            finishRequest(status);
        }
    };

    protected abstract class BleManagerGattCallback {
        protected abstract boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt);

        protected abstract void initialize();

        protected abstract void onDeviceDisconnected();
    }
}
