/*
 * Graphics2D subclass that adds style setters and double-precision draw calls; being abstract it
 * holds no state, so every concrete PDF canvas must implement both these methods and Graphics2D's
 * own abstract methods.
 */
package pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Hashtable;

// PDF exporter canvas: UbiDocument sets the next item's style, then writes text, lines, cells and images.
public abstract class PdfGraphics extends Graphics2D {
    public abstract void resetStyle();

    public abstract void setTextColor(Color color);

    public abstract void setFontInfo(String name, int style, int size);

    public abstract void setHAlign(int hAlign);

    public abstract void setVAlign(int vAlign);

    public abstract void setWordWrap(boolean wordWrap);

    public abstract void setBorder(Hashtable border);

    public abstract void setLineStyle(int style, int width);

    /**
     * Takes padding for all four sides besides the box, unlike drawCell, which gets only the box
     * and text.
     */
    public abstract void drawText(double x, double y, double width, double height, String text, String kind, int textEffect, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom);

    /**
     * Line style and width arrive as arguments here as well as through setLineStyle.
     */
    public abstract void drawLine(double x, double y, double width, double height, boolean reversed, int style, int lineWidth);

    public abstract void drawCell(double x, double y, double width, double height, String text);

    public abstract void drawImageCell(double x, double y, double width, double height, Image image, int flag);
}
