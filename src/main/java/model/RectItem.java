/*
 * Exposes a page rectangle's attributes as typed getters; absent ones give "", 0 or false, so a
 * rectangle without lineStyleKey or backgroundColor returns an empty string rather than null.
 */
package model;

// A rectangle of a page.
public class RectItem extends BaseItem {
    public String getType() {
        return "UbiRectangleItem";
    }

    public boolean isTransparent() {
        return this.getBoolean("transparent", false);
    }

    public String getBackgroundColor() {
        return this.getString("backgroundColor", "");
    }

    public String getLineStyleKey() {
        return this.getString("lineStyleKey", "");
    }

    public int getCornerRadius() {
        return this.getInt("cornerRadius", 0);
    }

    public int getCornerType() {
        return this.getInt("cornerType", 0);
    }

    public boolean isFloating() {
        return this.getBoolean("floating", false);
    }
}
