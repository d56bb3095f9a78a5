/*
 * Holds where a page counter is drawn and the text template for it, and builds the text for one
 * page by putting the current and total page numbers into that template. The position and format
 * are fixed once the object is constructed.
 */
package com.pelvera.android.pdf;

import android.text.TextUtils;

public class PageCounterData {
    private static final String MACRO_TOTAL_PAGES = "##TOTAL_PAGES##";
    private static final String MACRO_CURRENT_PAGE = "##CURRENT_PAGE##";
    private final float nHorizontalPosition;
    private final float nVerticalPosition;
    private final String sFormat;

    public PageCounterData(float nHorizontalPosition, float nVerticalPosition, String sFormat)
    {
        this.nHorizontalPosition = nHorizontalPosition;
        this.nVerticalPosition = nVerticalPosition;
        this.sFormat = sFormat;
    }

    public float getHorizontalPosition() { return this.nHorizontalPosition; }

    public float getVerticalPosition() {
        return this.nVerticalPosition;
    }

    public String getFormat() {
        return this.sFormat;
    }

    public String replacePageCounterMacros(int nCurrentPage, int nTotalPages)
    {
        String sFormat = getFormat();
        // An empty or null format yields an empty string. For example, "Page ##CURRENT_PAGE## of
        // ##TOTAL_PAGES##" with 3 and 10 gives "Page 3 of 10".
        return TextUtils.isEmpty(sFormat) ? "" : sFormat.replace(MACRO_CURRENT_PAGE, String.valueOf(nCurrentPage)).replace(MACRO_TOTAL_PAGES, String.valueOf(nTotalPages));
    }
}
