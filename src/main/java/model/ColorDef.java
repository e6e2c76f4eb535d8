package model;

import java.awt.Color;

// A colour definition of the document.
public class ColorDef {
    Color color;

    public Color getColor() {
        return this.color;
    }
}
