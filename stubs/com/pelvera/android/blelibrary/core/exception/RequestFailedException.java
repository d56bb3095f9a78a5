// Stand-in for the maker's BLE library (not served): thrown by ReadRequest.await when the GATT status is not success.
package com.pelvera.android.blelibrary.core.exception;

public class RequestFailedException extends Exception {
    public RequestFailedException(int nStatus) {
        super("Request failed with status " + nStatus);
    }
}
