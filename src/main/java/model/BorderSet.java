package model;

// A border definition of the document: the line-style keys of the four edges and two diagonals.
public class BorderSet {
    String top = "";
    String bottom = "";
    String left = "";
    String right = "";
    String diagonalDown = "";
    String diagonalUp = "";

    public String getTop() {
        return this.top;
    }

    public String getBottom() {
        return this.bottom;
    }

    public String getLeft() {
        return this.left;
    }

    public String getRight() {
        return this.right;
    }

    public String getDiagonalDown() {
        return this.diagonalDown;
    }

    public String getDiagonalUp() {
        return this.diagonalUp;
    }
}
