/*
 * Pairs an iText table with integer x and y coordinates held in public, mutable fields.
 */
package com.pelvera.android.pdf.elementdata;

import com.itextpdf.text.pdf.PdfPTable;

public class XOnePDFTableInXY {
    public PdfPTable theTable;
    public int xpos;
    public int ypos;
}
