/*
 * Holds one picture's placement on a sheet. The constructor sets the picture id, cell span and
 * box, and the offset setters later set the positions inside the first and last cells, which
 * default to 0. DocumentWriter anchors the picture from (fromColumn, fromRow) to (toColumn,
 * toRow), converting offsets from points to EMUs.
 */
package UI;

// Anchor of one picture on a sheet, from cell to cell with offsets in report units.
public class ImageCommand {
    /**
     * 1-based position among the pictures addImage added to this sheet.
     */
    public int id;
    public int fromColumn;
    public int fromRow;
    public int toColumn;
    public int toRow;
    public int x;
    public int y;
    public int width;
    public int height;
    public int fromColumnOffset;
    public int toColumnOffset;
    public int fromRowOffset;
    public int toRowOffset;

    public ImageCommand(int id, int fromColumn, int fromRow, int toColumn,
        int toRow, int x, int y, int width, int height) {
        this.id = id;
        this.fromColumn = fromColumn;
        this.fromRow = fromRow;
        this.toColumn = toColumn;
        this.toRow = toRow;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setFromColumnOffset(int offset) {
        this.fromColumnOffset = offset;
    }

    public void setToColumnOffset(int offset) {
        this.toColumnOffset = offset;
    }

    public void setFromRowOffset(int offset) {
        this.fromRowOffset = offset;
    }

    public void setToRowOffset(int offset) {
        this.toRowOffset = offset;
    }
}
