/*
 * Exposes a page image's attributes as typed getters over its attribute table; absent attributes
 * give "", 0 or false, and alignment values that are present but not integers throw
 * NumberFormatException.
 */
package model;

// An image of a page, drawn from an image reference of the document.
public class PictureItem extends BaseItem {
    /**
     * A fixed name, not an attribute, so it is the same for every picture item.
     */
    public String getType() {
        return "UbiImageItem";
    }

    public String getImageKey() {
        return this.getString("imageKey", "");
    }

    public int getHAlign() {
        return this.getInt("hAlign", 0);
    }

    public int getVAlign() {
        return this.getInt("vAlign", 0);
    }

    public boolean isActualSize() {
        return this.getBoolean("actualSize", false);
    }

    public String getBorderKey() {
        return this.getString("borderKey", "");
    }

    public boolean isFloating() {
        return this.getBoolean("floating", false);
    }

    public String getComponentType() {
        return this.getString("componentType", "");
    }

    public String getLayoutType() {
        return this.getString("layoutType", "");
    }
}
