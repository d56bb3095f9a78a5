// Stand-in for the maker's BLE library (not served): thrown by ReadRequest.await when device is not connected.
package com.pelvera.android.blelibrary.core.exception;

public class DeviceDisconnectedException extends Exception {
    public DeviceDisconnectedException() {
        super("Device is not connected");
    }
}
