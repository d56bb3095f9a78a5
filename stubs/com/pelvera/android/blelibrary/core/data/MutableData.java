// Stand-in for the maker's BLE library (not served): a value to write.
package com.pelvera.android.blelibrary.core.data;

import androidx.annotation.Nullable;

import java.util.Arrays;

public class MutableData extends Data {
    public boolean setValue(@Nullable byte[] value) {
        mValue = value;
        return true;
    }

    /** Writes the number little-endian in the FORMAT_ type's size, growing the value as needed. */
    public boolean setValue(int nValue, int nFormatType, int nOffset) {
        int nSize = nFormatType & 0xF;
        if (mValue == null)
            mValue = new byte[nOffset + nSize];
        else if (mValue.length < nOffset + nSize)
            mValue = Arrays.copyOf(mValue, nOffset + nSize);
        for (int nIndex = 0; nIndex < nSize; nIndex++)
            mValue[nOffset + nIndex] = (byte) (nValue >> (8 * nIndex));
        return true;
    }
}
