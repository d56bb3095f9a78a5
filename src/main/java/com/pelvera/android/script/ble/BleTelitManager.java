/*
 * Drives a Bluetooth LE link to a device exposing one GATT service with four characteristics, on
 * top of a BleManager base class. Service discovery stores the four characteristics, and
 * initialize then turns on notifications and indications for the tx-credits characteristic and
 * writes a credit count to the rx-credits one. Disconnection clears them again. Writes go to
 * charRx and reads come from charTx, either awaited on the calling thread or, when a script
 * function is given, queued and answered through that function. Script callbacks passed to
 * invokeCallback run one at a time on a lazily created single thread, with errors routed to the
 * last live activity or printed.
 */
package com.pelvera.android.script.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelvera.android.blelibrary.core.BleManager;
import com.pelvera.android.blelibrary.core.BleManagerCallbacks;
import com.pelvera.android.blelibrary.core.ReadRequest;
import com.pelvera.android.blelibrary.core.data.MutableData;
import com.pelvera.android.blelibrary.core.exception.BluetoothDisabledException;
import com.pelvera.android.blelibrary.core.exception.DeviceDisconnectedException;
import com.pelvera.android.blelibrary.core.exception.InvalidRequestException;
import com.pelvera.android.blelibrary.core.exception.RequestFailedException;
import com.pelvera.android.javascript.XOneJavascript;
import com.pelvera.android.script.ble.callbacks.JavascriptReadCallback;
import com.pelvera.android.script.ble.callbacks.StringReceivedSyncCallback;
import com.pelvera.android.script.ble.callbacks.Uint8ReceivedSyncCallback;
import com.pelvera.interfaces.IXoneActivity;
import com.pelvera.interfaces.IXoneAndroidApp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mozilla.javascript.Function;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class BleTelitManager extends BleManager<BleManagerCallbacks> {
    /**
     * Created once per manager and registered with the base class in the constructor, so the
     * lifecycle hooks below receive this manager's events.
     */
    private final BleManagerTelitGattCallback mGattCallback = new BleManagerTelitGattCallback();
    /**
     * These four fields are filled by isRequiredServiceSupported and set back to null by
     * onDeviceDisconnected, so they are null before discovery and after a disconnect.
     */
    private BluetoothGattCharacteristic charRx;
    private BluetoothGattCharacteristic charTx;
    private BluetoothGattCharacteristic charRxCredits;
    private BluetoothGattCharacteristic charTxCredits;

    private enum TelitUuid {
        Service,
        Rx,
        Tx,
        RxCredits,
        TxCredits,
        TxAndTxCredits
    }

    /**
     * Maps each constant to a fixed UUID; the final throw is reached only if a constant has no
     * case, and a null argument fails at the switch with a NullPointerException.
     */
    private static UUID toUuid(TelitUuid telitUuid) {
        switch(telitUuid)
        {
            case Service:
                return UUID.fromString("0000fefb-0000-1000-8000-00805f9b34fb");
            case Rx:
                return UUID.fromString("00000001-0000-1000-8000-008025000000");
            case Tx:
                return UUID.fromString("00000002-0000-1000-8000-008025000000");
            case RxCredits:
                return UUID.fromString("00000003-0000-1000-8000-008025000000");
            case TxCredits:
                return UUID.fromString("00000004-0000-1000-8000-008025000000");
            case TxAndTxCredits:
                return UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        }
        throw new IllegalArgumentException("Unknown Telit UUID");
    }

    /**
     * Registers the inner callback with the base class so discovery, initialization and disconnect
     * events reach the hooks below.
     */
    public BleTelitManager(@NonNull final Context context) {
        super(context);
        setGattCallbacks(getGattCallback());
    }

    @NonNull
    @Override
    public BleManagerTelitGattCallback getGattCallback() {
        return mGattCallback;
    }

    private ExecutorService jsExecutorInstance;

    /**
     * Creates the executor on first use without synchronization; being single-threaded, queued
     * script callbacks run strictly one after another in submission order.
     */
    private ExecutorService getExecutor() {
        if (jsExecutorInstance == null) {
            jsExecutorInstance = Executors.newSingleThreadExecutor();
        }

        return jsExecutorInstance;
    }

    /**
     * Returns at once; the script runs later on the executor thread, and any exception it throws
     * goes to handleError instead of reaching this caller.
     */
    public void invokeCallback(final Function jsCallback,
                               final Object... params) {

        executeAsync(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    XOneJavascript.run(jsCallback, params);
                } catch (Exception e) {
                    handleError(e);
                }

                return null;
            }
        });
    }

    /**
     * The Future from submit is discarded, so the callable's outcome is seen only through what it
     * does itself.
     */
    private void executeAsync(@NonNull Callable<Object> executable) {
        getExecutor().submit(executable);
    }

    /**
     * A null throwable is ignored; otherwise the error goes to the last live activity, or to the
     * stack trace when none is available.
     */
    private void handleError(@Nullable Throwable throwable) {
        if (throwable == null) {
            return;
        }

        IXoneActivity lastEditView = getLastEditView();
        if (lastEditView != null) {
            lastEditView.handleError(throwable);
        } else {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns null when the application's last edit view is not an IXoneActivity, which includes
     * null since instanceof is false for null, or when that activity is already destroyed.
     */
    @Nullable
    private IXoneActivity getLastEditView() {
        FragmentActivity lastEditView = getApp().getLastEditView();
        if (!(lastEditView instanceof IXoneActivity)) {
            return null;
        }

        IXoneActivity activity = (IXoneActivity) lastEditView;
        if (activity.isDestroyedCompat()) {
            return null;
        }

        return activity;
    }

    @NonNull
    private IXoneAndroidApp getApp() {
        // The cast requires the application context to implement IXoneAndroidApp; otherwise it
        // throws ClassCastException.
        return (IXoneAndroidApp) getContext().getApplicationContext();
    }

    /**
     * Appends CRLF, encodes as UTF-8, then pads with zero bytes or truncates to exactly 20 bytes.
     * For example, "ABC" becomes 5 bytes plus 15 zeros, while a 25-character ASCII string gives 27
     * bytes cut to 20, losing the CRLF. The write is only queued, so this returns before it
     * completes.
     */
    public void writeString(CharSequence data) {
        byte[] invoiceStringBytes = (data + "\r\n").getBytes(StandardCharsets.UTF_8);
        MutableData dataStruct = new MutableData();
        invoiceStringBytes = Arrays.copyOf(invoiceStringBytes, 20);
        dataStruct.setValue(invoiceStringBytes);
        writeCharacteristic(charRx, dataStruct).enqueue();
    }

    /**
     * Queues a one-byte write to charRx, encoded as an unsigned 8-bit value at offset 0.
     */
    public void writeUint8(int invoiceByte) {
        MutableData invByte = new MutableData();
        invByte.setValue(invoiceByte, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        writeCharacteristic(charRx, invByte).enqueue();
    }

    /**
     * With a script function, the read is queued, "" is returned at once and the value reaches the
     * function later. Without one, the call blocks until the read finishes and returns the decoded
     * string, with failures thrown as the declared exceptions.
     */
    public String readString(@Nullable Function jsCallback) throws DeviceDisconnectedException, RequestFailedException, InvalidRequestException, BluetoothDisabledException {
        StringReceivedSyncCallback callback = new StringReceivedSyncCallback();
        ReadRequest request = readCharacteristic(charTx);
        if (jsCallback != null) {
            request.with(new JavascriptReadCallback(jsCallback));
            request.enqueue();
            return "";
        }

        request.await(callback);
        return callback.getValue();
    }

    /**
     * Same flow as readString; in the script case the returned 0 is only a placeholder and cannot
     * be told apart from a real zero read.
     */
    public int readUint8(@Nullable Function jsCallback) throws DeviceDisconnectedException, RequestFailedException, InvalidRequestException, BluetoothDisabledException {
        Uint8ReceivedSyncCallback callback = new Uint8ReceivedSyncCallback();
        ReadRequest request = readCharacteristic(charTx);
        if (jsCallback != null) {
            request.with(new JavascriptReadCallback(jsCallback));
            request.enqueue();
            return 0;
        }

        request.await(callback);
        return callback.getValue();
    }

    /**
     * Writes the fixed credit count 250 as one unsigned byte to the rx-credits characteristic; the
     * write is queued, not awaited.
     */
    private void refreshCredits() {
        MutableData dataStruct = new MutableData();
        int credits = 250;
        dataStruct.setValue(credits, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        writeCharacteristic(charRxCredits, dataStruct).enqueue();
    }

    /**
     * Acts both as the base class's GATT callback and as the BleManagerCallbacks event sink; each
     * event override only logs its own name.
     */
    public class BleManagerTelitGattCallback extends BleManagerGattCallback implements BleManagerCallbacks {
        @Override
        public void onDeviceConnecting(@NonNull BluetoothDevice device) {
            DebugLog("onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(@NonNull BluetoothDevice device) {
            DebugLog("onDeviceConnected");
        }

        @Override
        public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
            DebugLog("onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
            DebugLog("onDeviceDisconnected");
        }

        @Override
        public void onLinkLossOccurred(@NonNull BluetoothDevice device) {
            DebugLog("onLinkLossOccurred");
        }

        @Override
        public void onServicesDiscovered(@NonNull BluetoothDevice device, boolean optionalServicesFound) {
            DebugLog("onServicesDiscovered");
        }

        @Override
        public void onDeviceReady(@NonNull BluetoothDevice device) {
            DebugLog("onDeviceReady");
        }

        @Override
        public void onBondingRequired(@NonNull BluetoothDevice device) {
            DebugLog("onBondingRequired");
        }

        @Override
        public void onBonded(@NonNull BluetoothDevice device) {
            DebugLog("onBonded");
        }

        @Override
        public void onBondingFailed(@NonNull BluetoothDevice device) {
            DebugLog("onBondingFailed");
        }

        @Override
        public void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode) {
            DebugLog("onError");
        }

        @Override
        public void onDeviceNotSupported(@NonNull BluetoothDevice device) {
            DebugLog("onDeviceNotSupported");
        }

        @Override
        public boolean shouldEnableBatteryLevelNotifications(@NonNull BluetoothDevice device) {
            // Returning false keeps battery-level notifications off for every device.
            return false;
        }

        @Override
        public void onBatteryValueReceived(@NonNull BluetoothDevice device, int value) {
            DebugLog("onBatteryValueReceived");
        }

        /**
         * Relies on charTxCredits and charRxCredits already being set by
         * isRequiredServiceSupported. The two enable requests and the credits write are queued in
         * that order.
         */
        @Override
        protected void initialize() {
            DebugLog("Enabling charTxCredits notifications and indications");
            enableNotifications(charTxCredits).enqueue();
            enableIndications(charTxCredits).enqueue();

            refreshCredits();
        }

        /**
         * Assigns all four fields before checking any of them, so a false result can leave some
         * fields set. It returns true only when the service and all four characteristics exist.
         */
        @Override
        protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
            final BluetoothGattService telitService = gatt.getService(toUuid(TelitUuid.Service));
            if (telitService == null) {
                return false;
            }

            charRx         = telitService.getCharacteristic(toUuid(TelitUuid.Rx));
            charTx         = telitService.getCharacteristic(toUuid(TelitUuid.Tx));
            charRxCredits  = telitService.getCharacteristic(toUuid(TelitUuid.RxCredits));
            charTxCredits  = telitService.getCharacteristic(toUuid(TelitUuid.TxCredits));

            if (charRx == null) {
                return false;
            }

            if (charTx == null) {
                return false;
            }

            if (charRxCredits == null) {
                return false;
            }

            if (charTxCredits == null) {
                return false;
            }

            return true;
        }

        /**
         * Clearing the fields keeps characteristics from an earlier connection from being reused;
         * later calls that need them see null until discovery runs again.
         */
        @Override
        protected void onDeviceDisconnected() {
            DebugLog("onDeviceDisconnected");
            charRx        = null;
            charTx        = null;
            charRxCredits = null;
            charTxCredits = null;
        }
    }

    /**
     * Builds a new map on each call, keyed by each characteristic's UUID string, so it holds four
     * entries. It throws NullPointerException if any field is null, that is, before discovery or
     * after a disconnect.
     */
    @NonNull
    public ConcurrentHashMap<String, BluetoothGattCharacteristic> getCharacteristics() {
        ConcurrentHashMap<String, BluetoothGattCharacteristic> map = new ConcurrentHashMap<>();
        map.put(charRx.getUuid().toString(), charRx);
        map.put(charTx.getUuid().toString(), charTx);
        map.put(charRxCredits.getUuid().toString(), charRxCredits);
        map.put(charTxCredits.getUuid().toString(), charTxCredits);
        return map;
    }
}
