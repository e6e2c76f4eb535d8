/*
 * An ellipse item whose getters read its transparency, fill colour key and line style key,
 * defaulting to false or empty; getType names its element.
 */
package model;

// An ellipse of a page.
public class CircleItem extends BaseItem {
    public String getType() {
        return "UbiCircleItem";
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
}
