/*
 * Reads a page line's settings from its attribute table, each getter falling back to "", 0 or
 * false when the attribute is absent; a present direction, arrow or size value that is not an
 * integer throws NumberFormatException.
 */
package model;

// A line of a page, drawn across its box.
public class LineItem extends BaseItem {
    public String getType() {
        return "UbiLineItem";
    }

    public String getLineStyleKey() {
        return this.getString("lineStyleKey", "");
    }

    public int getDirection() {
        return this.getInt("direction", 0);
    }

    public int getStartArrow() {
        return this.getInt("startArrow", 0);
    }

    public int getEndArrow() {
        return this.getInt("endArrow", 0);
    }

    public int getArrowSize() {
        return this.getInt("arrowSize", 0);
    }

    public boolean isFloating() {
        return this.getBoolean("floating", false);
    }
}
