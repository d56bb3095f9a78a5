// Stand-in for the maker's BLE library (not served): thrown by ReadRequest.await when invalid request: no such characteristic.
package com.pelvera.android.blelibrary.core.exception;

public class InvalidRequestException extends Exception {
    public InvalidRequestException() {
        super("Invalid request: no such characteristic");
    }
}
