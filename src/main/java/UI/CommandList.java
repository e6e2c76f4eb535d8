package UI;

import java.util.ArrayList;
import java.util.Hashtable;

// Content of one sheet: name, column widths, row heights, cells, merges, pictures and shapes.
// A picture's bytes (DocumentWriter.addImage) belong to the sheet current at the time; the
// ImageCommand with id n is anchored to the n-th of them.
public class CommandList {
    String sheetName = "";
    Hashtable columnWidths = new Hashtable();
    Hashtable rowHeights = new Hashtable();
    ArrayList merges = new ArrayList();
    ArrayList images = new ArrayList();
    ArrayList shapes = new ArrayList();
    ArrayList cells = new ArrayList();
    ArrayList pictures = new ArrayList();
    ArrayList pageBreaks = new ArrayList();

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getShapeCount() {
        return shapes.size();
    }

    public void addRect(RectCommand rect) {
        shapes.add(rect);
    }

    public void addCircle(CircleCommand circle) {
        shapes.add(circle);
    }

    public void setColumnWidth(int column, int width) {
        columnWidths.put(Integer.valueOf(column), Integer.valueOf(width));
    }

    public void setRowHeight(int row, int height) {
        rowHeights.put(Integer.valueOf(row), Integer.valueOf(height));
    }

    public void setLastRowHeight(int row, int height, boolean pageEnd) {
        setRowHeight(row, height);

        // The last row of a report page ends a printed page.
        if (pageEnd) {
            pageBreaks.add(Integer.valueOf(row));
        }
    }

    public int getImageCount() {
        return images.size();
    }

    public void placeImage(int column, int row, ImageCommand image) {
        images.add(image);
    }

    public void setCell(int column, int row, int stringIndex, String value,
        int formatIndex) {
        cells.add(new Object[] {
                Integer.valueOf(column), Integer.valueOf(row),
                Integer.valueOf(stringIndex), value, Integer.valueOf(formatIndex)
            });
    }

    public void mergeCells(int firstColumn, int firstRow, int lastColumn,
        int lastRow) {
        merges.add(new int[] { firstColumn, firstRow, lastColumn, lastRow });
    }
}
