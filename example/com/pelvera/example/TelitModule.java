/*
 * Simulates a BLE peripheral on Robolectric's Bluetooth shadows. The constructor builds one
 * primary service with four readable, writable, notifying characteristics and installs a
 * connection interceptor on the shadow device. When a GATT client connects, the interceptor makes
 * the service discoverable, allows notifications on TX_CREDITS, wraps the client's callback in
 * recorder and reports the connection. The wrapper logs each characteristic and descriptor write
 * into a list that getReceived exposes. Reads of TX return whatever setTx or setTxByte stored
 * last.
 */
package com.pelvera.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a Telit BLE serial module, on Robolectric's Bluetooth shadows: when a manager connects,
 * it offers the Telit service (unless made without it), records what arrives on each characteristic and
 * answers reads of Tx with the value it is given (empty until then).
 */
public class TelitModule {
    /**
     * The SERVICE UUID is used only when the constructor's flag asks for it. The four
     * characteristic UUIDs are always present.
     */
    public static final UUID SERVICE = UUID.fromString("0000fefb-0000-1000-8000-00805f9b34fb");
    public static final UUID RX = UUID.fromString("00000001-0000-1000-8000-008025000000");
    public static final UUID TX = UUID.fromString("00000002-0000-1000-8000-008025000000");
    public static final UUID RX_CREDITS = UUID.fromString("00000003-0000-1000-8000-008025000000");
    public static final UUID TX_CREDITS = UUID.fromString("00000004-0000-1000-8000-008025000000");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    /**
     * The TX characteristic object inside the service, kept so that setTx changes the very value
     * that later reads return.
     */
    private final BluetoothGattCharacteristic tx;
    /**
     * Shared by the recorder and getReceived. getReceived returns this list itself, and it grows
     * with every write.
     */
    private final List<String> lstReceived = new ArrayList<>();

    public TelitModule(BluetoothAdapter adapter, String sAddress, boolean bTelitService) {
        // getRemoteDevice expects a colon-separated hardware address and throws
        // IllegalArgumentException for a malformed one.
        device = adapter.getRemoteDevice(sAddress);
        // Without the flag the service gets a random UUID. A client looking for SERVICE then finds
        // nothing, even though the device still connects.
        BluetoothGattService service = new BluetoothGattService(bTelitService ? SERVICE : UUID.randomUUID(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[] {RX, TX, RX_CREDITS, TX_CREDITS}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // Only TX_CREDITS carries a CLIENT_CONFIG descriptor. Writes to it are logged under
            // the name TxCredits.
            if (uuid.equals(TX_CREDITS))
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        tx = service.getCharacteristic(TX);
        // TX starts empty, so a read before setTx returns zero bytes rather than null.
        tx.setValue(new byte[0]);
        // The interceptor runs on each connection to this device. Every connection therefore
        // re-adds the service and wraps that connection's own callback.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(service.getCharacteristic(TX_CREDITS));
            // The wrapper is installed before notifyConnection, so the connection event itself
            // already passes through recorder.
            shadowGatt.setGattCallback(recorder(shadowGatt.getGattCallback()));
            shadowGatt.notifyConnection(sAddress);
        });
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The value the module answers reads of Tx with. */
    public void setTx(String sValue) {
        // Encoded as UTF-8, so "OK" is stored as the bytes 4f 4b.
        tx.setValue(sValue.getBytes(StandardCharsets.UTF_8));
    }

    public void setTxByte(int nValue) {
        // Only the low 8 bits are kept: 300 is stored as 0x2c and -1 as 0xff.
        tx.setValue(new byte[] {(byte) nValue});
    }

    /** What arrived so far, a line a write: the characteristic's name and the bytes in hex. */
    public List<String> getReceived() {
        return lstReceived;
    }

    private static String name(UUID uuid) {
        // UUIDs not listed here, TX among them, appear as their full UUID string.
        return uuid.equals(RX) ? "Rx" : uuid.equals(RX_CREDITS) ? "RxCredits" : uuid.equals(TX_CREDITS) ? "TxCredits" : uuid.toString();
    }

    private static String hex(byte[] value) {
        StringBuilder builder = new StringBuilder();
        // Masking with 0xFF prints negative bytes as two digits. (byte) -1 gives ff, and the bytes
        // 0x01, 0xA0 give 01a0.
        for (byte b : value)
            builder.append(String.format("%02x", b & 0xFF));
        return builder.toString();
    }

    /** Hands every event on to the manager's callback, noting the writes. */
    private BluetoothGattCallback recorder(BluetoothGattCallback callback) {
        // Only these five events are forwarded. Any other callback runs BluetoothGattCallback's
        // empty default and never reaches the manager's callback.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                callback.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                callback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // The entry is recorded before forwarding, so a manager that reacts to the write
                // already finds it. Writing 01 to RxCredits logs "RxCredits 01".
                lstReceived.add(name(characteristic.getUuid()) + " " + hex(characteristic.getValue()));
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // A descriptor write logs the owning characteristic's name plus the word
                // descriptor, for example "TxCredits descriptor 0100".
                lstReceived.add(name(descriptor.getCharacteristic().getUuid()) + " descriptor " + hex(descriptor.getValue()));
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        };
    }
}
