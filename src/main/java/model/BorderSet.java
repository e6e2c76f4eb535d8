package model;

// A border definition of the document: the line-style keys of the four edges and two diagonals.
public class BorderSet extends XmlAttributes {
    public String getTop() {
        return this.getString("top", "");
    }

    public String getBottom() {
        return this.getString("bottom", "");
    }

    public String getLeft() {
        return this.getString("left", "");
    }

    public String getRight() {
        return this.getString("right", "");
    }

    public String getDiagonalDown() {
        return this.getString("diagonalDown", "");
    }

    public String getDiagonalUp() {
        return this.getString("diagonalUp", "");
    }
}
