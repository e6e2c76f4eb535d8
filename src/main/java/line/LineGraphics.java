/*
 * Declares, on top of Graphics2D, the style setters and the text and image cell writers that a
 * line exporter implements. Like the grid canvas it has font, colour and transparency, and like
 * the spreadsheet canvas it has value type and format pattern.
 */
package line;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Hashtable;

// Line exporter canvas: UbiDocument sets the next cell's style and value, then writes text and image cells.
public abstract class LineGraphics extends Graphics2D {
    public abstract void resetStyle();

    public abstract void setTextColor(Color color);

    public abstract void setFontInfo(String name, int style, int size);

    public abstract void setHAlign(int hAlign);

    public abstract void setVAlign(int vAlign);

    public abstract void setTransparent(boolean transparent);

    public abstract void setWordWrap(boolean wordWrap);

    public abstract void setLineSpacing(int lineSpacing);

    public abstract void setBorder(Hashtable border);

    public abstract void setValueType(String valueType);

    /**
     * A cell's value is set apart from the text passed to drawCell, so the shown text and the
     * stored value can differ.
     */
    public abstract void setValue(String value);

    public abstract void setFormatPattern(String pattern);

    public abstract void drawCell(double x, double y, double width, double height, String text);

    public abstract void drawImageCell(double x, double y, double width, double height, Image image);
}
