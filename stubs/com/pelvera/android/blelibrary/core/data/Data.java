// Stand-in for the maker's BLE library (not served): a characteristic's value.
package com.pelvera.android.blelibrary.core.data;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

public class Data {
    protected byte[] mValue;

    public Data() {
    }

    public Data(@Nullable byte[] value) {
        mValue = value;
    }

    @Nullable
    public byte[] getValue() {
        return mValue;
    }

    /** The bytes from the offset as UTF-8 text, or null when there are none there. */
    @Nullable
    public String getStringValue(int nOffset) {
        if (mValue == null || nOffset > mValue.length)
            return null;
        return new String(mValue, nOffset, mValue.length - nOffset, StandardCharsets.UTF_8);
    }

    /**
     * Reads a little-endian number in one of BluetoothGattCharacteristic's FORMAT_ types: the low
     * nibble is its size in bytes, 0x2_ formats are signed. Null when the value is too short.
     */
    @Nullable
    public Integer getIntValue(int nFormatType, int nOffset) {
        int nSize = nFormatType & 0xF;
        if (mValue == null || nOffset + nSize > mValue.length)
            return null;
        int nResult = 0;
        for (int nIndex = nSize - 1; nIndex >= 0; nIndex--)
            nResult = (nResult << 8) | (mValue[nOffset + nIndex] & 0xFF);
        if ((nFormatType & 0xF0) == 0x20 && nSize < 4 && (nResult & (1 << (nSize * 8 - 1))) != 0)
            nResult -= 1 << (nSize * 8);
        return nResult;
    }
}
