/*
 * Exposes a barcode's properties through the inherited getInt, getString and getBoolean, each
 * given a key and a fallback value. An image can be held in place of rendering. getType answers a
 * fixed name.
 */
package model;

import java.awt.Image;

// A barcode of a page, painted by its renderer or given as a ready image.
public class BarcodeItem extends BaseItem {
    /**
     * This field is package-private with no setter here, so only code in the model package assigns
     * it, and getImage returns null until then.
     */
    Image image;

    public String getType() {
        return "UbiBarcodeItem";
    }

    /**
     * Mode, rotation and barcode type fall back to 0, strings to "" and flags to false when the
     * key is absent.
     */
    public int getRenderMode() {
        return this.getInt("renderMode", 0);
    }

    public Image getImage() {
        return this.image;
    }

    public String getBorderKey() {
        return this.getString("borderKey", "");
    }

    public boolean isFloating() {
        return this.getBoolean("floating", false);
    }

    public String getImagePath() {
        return this.getString("imagePath", "");
    }

    public int getRotation() {
        return this.getInt("rotation", 0);
    }

    public boolean isTransparent() {
        return this.getBoolean("transparent", false);
    }

    public String getBackgroundColor() {
        return this.getString("backgroundColor", "");
    }

    public int getBarcodeType() {
        return this.getInt("barcodeType", 0);
    }

    public boolean isHighResolution() {
        return this.getBoolean("highResolution", false);
    }

    /**
     * Each of the four renderer getters builds a new BarcodeRenderer over this same item, so they
     * differ only in name and share no renderer between calls.
     */
    public BarcodeRenderer getLinearRenderer() {
        return new BarcodeRenderer(this);
    }

    public BarcodeRenderer getStackedRenderer() {
        return new BarcodeRenderer(this);
    }

    public BarcodeRenderer getQrRenderer() {
        return new BarcodeRenderer(this);
    }

    public BarcodeRenderer getMatrixRenderer() {
        return new BarcodeRenderer(this);
    }
}
