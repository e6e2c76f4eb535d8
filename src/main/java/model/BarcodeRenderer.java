package model;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;

// Paints the symbol of one barcode item (ZXing); all four renderer getters of BarcodeItem return it.
public class BarcodeRenderer {
    // Types 0-17 are one-dimensional; the ones past this list fall back to Code 128.
    static final BarcodeFormat[] LINEAR = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF, BarcodeFormat.CODABAR};
    final BarcodeItem item;

    BarcodeRenderer(BarcodeItem item) {
        this.item = item;
    }

    /**
     * Draws the item's data ("data" attribute) as black modules in the box at (x, y) of width x
     * height model units times scale. Data the symbology cannot encode draws nothing.
     */
    public void paint(Graphics g, int x, int y, double scale, int width, int height) {
        int type = this.item.getBarcodeType();
        BarcodeFormat format = type == 18 ? BarcodeFormat.PDF_417 : type == 19 ? BarcodeFormat.QR_CODE : type == 20 ? BarcodeFormat.DATA_MATRIX : type >= 0 && type < LINEAR.length ? LINEAR[type] : BarcodeFormat.CODE_128;
        Hashtable hints = new Hashtable();
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(this.item.getString("data", ""), format, 0, 0, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return;
        }

        // Whole-pixel modules read best: each module gets the box size divided by the module
        // count, rounded down (at least 1), square for QR and Data Matrix, and the symbol is
        // centred in the box.
        int boxWidth = (int)(width * scale);
        int boxHeight = (int)(height * scale);
        int moduleWidth = Math.max(1, boxWidth / matrix.getWidth());
        int moduleHeight = Math.max(1, boxHeight / matrix.getHeight());
        if(format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX) {
            moduleWidth = moduleHeight = Math.min(moduleWidth, moduleHeight);
        }

        int left = x + Math.max(0, boxWidth - moduleWidth * matrix.getWidth()) / 2;
        int top = y + Math.max(0, boxHeight - moduleHeight * matrix.getHeight()) / 2;
        g.setColor(Color.black);
        for(int row = 0; row < matrix.getHeight(); ++row) {
            for(int column = 0; column < matrix.getWidth(); ++column) {
                if(matrix.get(column, row)) {
                    g.fillRect(left + column * moduleWidth, top + row * moduleHeight, moduleWidth, moduleHeight);
                }
            }
        }
    }
}
