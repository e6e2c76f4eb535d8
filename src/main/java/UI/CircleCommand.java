package UI;

// Ellipse shape on a sheet; the cell span (inclusive ends) is set when the page is drawn.
public class CircleCommand {
    public int id;
    public int firstColumn;
    public int firstRow;
    public int lastColumn;
    public int lastRow;
    public int x;
    public int y;
    public int width;
    public int height;
    public String fillColor;
    public String lineColor;

    public CircleCommand(int id, int firstColumn, int firstRow, int lastColumn,
        int lastRow, int x, int y, int width, int height, String fillColor,
        String lineColor) {
        this.id = id;
        this.firstColumn = firstColumn;
        this.firstRow = firstRow;
        this.lastColumn = lastColumn;
        this.lastRow = lastRow;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fillColor = fillColor;
        this.lineColor = lineColor;
    }
}
