package model;

import java.awt.Color;

// A colour definition of the document.
public class ColorDef extends XmlAttributes {
    public Color getColor() {
        return this.getColor("value");
    }
}
