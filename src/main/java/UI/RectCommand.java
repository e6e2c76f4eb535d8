package UI;

// Rectangle shape on a sheet; the cell span (inclusive ends) is set when the page is drawn.
public class RectCommand extends ShapeCommand {
    public int lineWidth;
    public int lineStyle;
    public boolean rounded;
    public int radius;

    public RectCommand(int id, int firstColumn, int firstRow, int lastColumn,
        int lastRow, int x, int y, int width, int height, String fillColor,
        int lineWidth, int lineStyle, String lineColor, boolean rounded,
        int radius) {
        super(id, firstColumn, firstRow, lastColumn, lastRow, x, y, width,
            height, fillColor, lineColor);
        this.lineWidth = lineWidth;
        this.lineStyle = lineStyle;
        this.rounded = rounded;
        this.radius = radius;
    }
}
