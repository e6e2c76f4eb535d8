package model;

// A font definition of the document: family, AWT style and point size.
public class FontDef extends XmlAttributes {
    public String getName() {
        return this.getString("name", "");
    }

    public int getStyle() {
        return this.getInt("style", 0);
    }

    public int getSize() {
        return this.getInt("size", 0);
    }
}
