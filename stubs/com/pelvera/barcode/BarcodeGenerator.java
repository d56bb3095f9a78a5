// Stand-in for the host's barcode plug-in, which XOnePDF loads by name: draws ZXing's symbols on a canvas.
package com.pelvera.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Locale;

public class BarcodeGenerator {
    public static final String[] BARCODES_TYPE = {
            "aztec", "codabar", "code_39", "code_93", "code_128", "data_matrix", "ean_8", "ean_13",
            "itf", "pdf_417", "qr_code", "upc_a", "upc_e",
            "", "", "", "", "", "", "", "", "", "", "", ""
    };

    public static void generate(int nType, String sData, Canvas canvas) throws WriterException {
        BarcodeFormat format = BarcodeFormat.valueOf(BARCODES_TYPE[nType].toUpperCase(Locale.US));
        int nWidth = canvas.getWidth();
        int nHeight = canvas.getHeight();
        BitMatrix matrix = new MultiFormatWriter().encode(sData, format, nWidth, nHeight);
        float nCellWidth = (float) nWidth / matrix.getWidth();
        float nCellHeight = (float) nHeight / matrix.getHeight();
        Paint paint = new Paint();
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    canvas.drawRect(x * nCellWidth, y * nCellHeight, (x + 1) * nCellWidth, (y + 1) * nCellHeight, paint);
                }
            }
        }
    }
}
