/*
 * Declares, on top of Graphics2D, the style setters and the writers for text boxes, lines,
 * rectangles and images that a grid exporter implements. Beyond the frame canvas, it adds text
 * colour, transparency, text effect, text direction and underline style.
 */
package grid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Hashtable;

// Grid exporter canvas: UbiDocument sets the next item's style, then writes text boxes, lines, rects and images.
public abstract class GridGraphics extends Graphics2D {
    public abstract void resetStyle();

    public abstract void setTextColor(Color color);

    public abstract void setFontInfo(String name, int style, int size);

    public abstract void setHAlign(int hAlign);

    public abstract void setVAlign(int vAlign);

    public abstract void setTransparent(boolean transparent);

    public abstract void setWordWrap(boolean wordWrap);

    public abstract void setLineSpacing(int lineSpacing);

    /**
     * The effect, direction and underline settings are ints whose meaning is left to the
     * implementation.
     */
    public abstract void setTextEffect(int textEffect);

    public abstract void setTextDirection(int textDirection);

    public abstract void setUnderlineStyle(int underlineStyle);

    public abstract void setBorder(Hashtable border);

    /**
     * The four paddings come in the order left, right, top, bottom, not clockwise.
     */
    public abstract void drawText(double x, double y, double width, double height, String text, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom);

    /**
     * A line is given by its bounding box plus a separate reversed flag, rather than by two end
     * points.
     */
    public abstract void drawLine(double x, double y, double width, double height, boolean reversed, int style, int lineWidth);

    public abstract void drawRect(double x, double y, double width, double height, int style, int lineWidth);

    /**
     * Unlike the other canvases, this drawImageCell takes an extra int flag after the image.
     */
    public abstract void drawImageCell(double x, double y, double width, double height, Image image, int flag);
}
