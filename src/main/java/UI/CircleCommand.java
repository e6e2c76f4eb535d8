package UI;

// Ellipse shape on a sheet; the cell span (inclusive ends) is set when the page is drawn.
public class CircleCommand extends ShapeCommand {
    public CircleCommand(int id, int firstColumn, int firstRow, int lastColumn,
        int lastRow, int x, int y, int width, int height, String fillColor,
        String lineColor) {
        super(id, firstColumn, firstRow, lastColumn, lastRow, x, y, width,
            height, fillColor, lineColor);
    }
}
