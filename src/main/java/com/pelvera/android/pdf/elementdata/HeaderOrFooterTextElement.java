/*
 * Holds one header or footer item for a PDF: either a ready iText Element or a plain string, each
 * with a font and a flag for absolute placement. Only the string constructor sets the horizontal
 * and vertical positions. The element constructor leaves the text null and both positions at zero.
 * The string constructor leaves the element null, so callers tell the two kinds apart by which
 * getter returns non-null.
 */
package com.pelvera.android.pdf.elementdata;

import com.itextpdf.text.Element;
import com.itextpdf.text.Font;

public class HeaderOrFooterTextElement {
    private String sText;
    private Element pdfElement;
    private Font font;
    private int nHorizontalPosition;
    private int nVerticalPosition;
    private boolean bIsAbsolutePosition;

    /**
     * Wraps an existing element, so getText returns null and both positions read zero.
     */
    public HeaderOrFooterTextElement(Element pdfElement, Font font, boolean bIsAbsolutePosition) {
        this.pdfElement = pdfElement;
        this.font = font;
        this.bIsAbsolutePosition = bIsAbsolutePosition;
    }

    /**
     * Builds a text item whose two positions are stored as given and returned unchanged by their
     * getters.
     */
    public HeaderOrFooterTextElement(String sText,
                                     Font font,
                                     boolean bIsAbsolutePosition,
                                     int nHorizontalPosition,
                                     int nVerticalPosition) {
        this.sText = sText;
        this.font = font;
        this.bIsAbsolutePosition = bIsAbsolutePosition;
        this.nHorizontalPosition = nHorizontalPosition;
        this.nVerticalPosition = nVerticalPosition;
    }

    public Element getPdfElement() {
        return pdfElement;
    }

    public String getText() {
        return sText;
    }

    public Font getFont() {
        return font;
    }

    public int getHorizontalPosition() {
        return nHorizontalPosition;
    }

    public int getVerticalPosition() {
        return nVerticalPosition;
    }

    public boolean isAbsolutePosition() {
        return bIsAbsolutePosition;
    }
}
