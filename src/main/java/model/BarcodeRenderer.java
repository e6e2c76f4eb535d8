package model;

import java.awt.Graphics;

// Paints the symbol of one barcode item (ZXing); all four renderer getters of BarcodeItem return it.
public class BarcodeRenderer {
    final BarcodeItem item;

    BarcodeRenderer(BarcodeItem item) {
        this.item = item;
    }

    public void paint(Graphics g, int x, int y, double scale, int width, int height) {
        throw new UnsupportedOperationException("not yet");
    }
}
