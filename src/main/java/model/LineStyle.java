package model;

// A line-style definition of the document; style -1 means no line.
public class LineStyle {
    int style;
    int width;
    String colorKey = "";

    public int getStyle() {
        return this.style;
    }

    public int getWidth() {
        return this.width;
    }

    public String getColorKey() {
        return this.colorKey;
    }
}
