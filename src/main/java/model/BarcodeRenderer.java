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
     * Draws the item's data ("data" attribute) as dark modules stretched over the box at (x, y)
     * of width x height model units times scale. Data the symbology cannot encode draws nothing.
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

        double moduleWidth = width * scale / matrix.getWidth();
        double moduleHeight = height * scale / matrix.getHeight();
        g.setColor(Color.black);
        for(int row = 0; row < matrix.getHeight(); ++row) {
            int top = y + (int)Math.round(row * moduleHeight);
            int bottom = y + (int)Math.round((row + 1) * moduleHeight);
            for(int column = 0; column < matrix.getWidth(); ++column) {
                if(matrix.get(column, row)) {
                    int left = x + (int)Math.round(column * moduleWidth);
                    g.fillRect(left, top, x + (int)Math.round((column + 1) * moduleWidth) - left, bottom - top);
                }
            }
        }
    }
}
