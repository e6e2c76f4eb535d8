package model;

// A font definition of the document: family, AWT style and point size.
public class FontDef {
    String name = "";
    int style;
    int size;

    public String getName() {
        return this.name;
    }

    public int getStyle() {
        return this.style;
    }

    public int getSize() {
        return this.size;
    }
}
