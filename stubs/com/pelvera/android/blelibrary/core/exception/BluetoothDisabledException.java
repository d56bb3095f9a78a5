// Stand-in for the maker's BLE library (not served): thrown by ReadRequest.await when bluetooth is disabled.
package com.pelvera.android.blelibrary.core.exception;

public class BluetoothDisabledException extends Exception {
    public BluetoothDisabledException() {
        super("Bluetooth is disabled");
    }
}
