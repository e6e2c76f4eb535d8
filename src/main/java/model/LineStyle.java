package model;

// A line-style definition of the document; style -1 means no line.
public class LineStyle extends XmlAttributes {
    public int getStyle() {
        return this.getInt("style", 0);
    }

    public int getWidth() {
        return this.getInt("width", 0);
    }

    public String getColorKey() {
        return this.getString("colorKey", "");
    }
}
