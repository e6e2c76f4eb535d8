/*
 * Gives every page item its shared properties: each getter reads one attribute with a default for
 * absence (visible true, repeatType -1, position and size 0), and getType supplies the element
 * name under which the document writer saves the item.
 */
package model;

// Base of every page item; its properties live in one table filled from the item's XML attributes.
public abstract class BaseItem extends XmlAttributes {
    public abstract String getType();

    public boolean isVisible() {
        return this.getBoolean("visible", true);
    }

    public int getRepeatType() {
        return this.getInt("repeatType", -1);
    }

    /**
     * Stored as a string, the same form that attributes read from XML take.
     */
    public void setRepeatType(int repeatType) {
        this.attributes.put("repeatType", Integer.toString(repeatType));
    }

    public boolean isRepeatFixed() {
        return this.getBoolean("repeatFixed", false);
    }

    public boolean hasVoice() {
        return this.getVoiceText().length() > 0;
    }

    public String getVoiceText() {
        return this.getString("voiceText", "");
    }

    public int getX() {
        return this.getInt("x", 0);
    }

    public int getY() {
        return this.getInt("y", 0);
    }

    public int getWidth() {
        return this.getInt("width", 0);
    }

    public int getHeight() {
        return this.getInt("height", 0);
    }
}
