/*
 * Adds to Graphics2D the abstract calls a cell-based exporter must supply: setters that take a
 * style for what is drawn next, and draw calls that place text, rectangles, plain cells and images
 * in a box given by x, y, width and height as doubles. Concrete subclasses hold any style state
 * and decide how these calls combine.
 */
package cell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Hashtable;

// Cell exporter canvas: UbiDocument sets the next cell's style, then writes text, line, rect and image cells.
public abstract class CellGraphics extends Graphics2D {
    public abstract void resetStyle();

    public abstract void setTextColor(Color color);

    public abstract void setFontInfo(String name, int style, int size);

    public abstract void setHAlign(int hAlign);

    public abstract void setVAlign(int vAlign);

    /**
     * The border arrives as a raw Hashtable; this type fixes neither its keys nor its values.
     */
    public abstract void setBorder(Hashtable border);

    public abstract void setShrinkToFit(boolean shrinkToFit);

    public abstract void setTextDirection(int textDirection);

    public abstract void setWordWrap(boolean wordWrap);

    public abstract void setLineSpacing(int lineSpacing);

    public abstract void setRotation(int rotation);

    public abstract void setLetterSpacing(int letterSpacing);

    public abstract void setFillColor(Color color);

    public abstract void setFillStyle(int fillStyle);

    public abstract void setFillAlpha(int fillAlpha);

    public abstract void setLineDirection(int direction);

    public abstract void setLineStyle(int style);

    public abstract void setLineWidth(int width);

    public abstract void setStartArrow(int arrow);

    public abstract void setEndArrow(int arrow);

    /**
     * Shrink-to-fit and both alignments come per call here as well as through their setters; which
     * one wins is left to the subclass.
     */
    public abstract void drawText(double x, double y, double width, double height, String text, String kind, int textEffect, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int overflowMode, boolean shrinkToFit, int hAlign, int vAlign, int repeatType);

    public abstract void drawRect(double x, double y, double width, double height, int repeatType);

    public abstract void drawCell(double x, double y, double width, double height, String text);

    public abstract void drawImageCell(double x, double y, double width, double height, Image image, int flag);

    /**
     * Overload taking an image URL and a repeat type where the other takes an int flag.
     */
    public abstract void drawImageCell(double x, double y, double width, double height, Image image, String imageUrl, int repeatType);

    public abstract Object createImage(double x, double y, double width, double height, Image image, boolean flag, String imageUrl, int repeatType);

    public abstract void placeCell(double x, double y, double width, double height, Object content, String text, int repeatType);
}
