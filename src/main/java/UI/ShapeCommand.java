package UI;

// A shape on a sheet: its box in report units, its colours ("RRGGBB" or null) and its cell span
// (inclusive ends, -1 until the page is drawn).
public class ShapeCommand {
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

    ShapeCommand(int id, int firstColumn, int firstRow, int lastColumn,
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
