/*
 * Declares, on top of Graphics2D, the cell-style setters and the two cell writers that a
 * spreadsheet exporter implements. Font is not among these setters, unlike the frame, grid and
 * line canvases.
 */
package excel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Hashtable;

// Spreadsheet exporter canvas: UbiDocument sets the next cell's style, then writes a cell.
public abstract class ExcelGraphics extends Graphics2D {
    public abstract void setTextColor(Color color);

    public abstract void setWordWrap(boolean wordWrap);

    public abstract void setHAlign(int hAlign);

    public abstract void setVAlign(int vAlign);

    public abstract void setOverflowMode(int overflowMode);

    /**
     * The value type and format pattern travel apart from the text that drawCell is given.
     */
    public abstract void setValueType(String valueType);

    public abstract void setFormatPattern(String pattern);

    public abstract void setBorder(Hashtable border);

    /**
     * Position and size are doubles, so a cell keeps fractional coordinates.
     */
    public abstract void drawCell(double x, double y, double width, double height, String text);

    public abstract void drawImageCell(double x, double y, double width, double height, Image image);
}
