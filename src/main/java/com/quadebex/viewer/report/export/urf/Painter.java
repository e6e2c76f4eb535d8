package com.quadebex.viewer.report.export.urf;

import graphics.FallbackFontProvider;
import graphics.GraphicsUtils;
import text.layout.TextBlockRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

// Static Java2D painting of the document items on a plain or screen canvas.
public class Painter {
    public static void fillRect(Graphics2D g, double x, double y, double width, double height, Color color) {
        if(color != null) {
            g.setColor(color);
            g.fill(new Rectangle2D.Double(x, y, width, height));
        }
    }

    /**
     * Corner type 1 rounds the corners by cornerRadius; style -1 draws no outline. The fill, when
     * given, goes under the outline.
     */
    public static void drawRect(Graphics2D g, double x, double y, double width, double height, Color lineColor, int style, int lineWidth, int cornerType, int cornerRadius, Color fillColor) {
        Shape shape = cornerType == 1 ? new RoundRectangle2D.Double(x, y, width, height, cornerRadius * 2, cornerRadius * 2) : new Rectangle2D.Double(x, y, width, height);
        fillAndDraw(g, shape, lineColor, style < 0 ? null : GraphicsUtils.lineStroke(lineWidth, style), fillColor);
    }

    public static void drawOval(Graphics2D g, double x, double y, double width, double height, Color lineColor, Stroke stroke, Color fillColor) {
        fillAndDraw(g, new Ellipse2D.Double(x, y, width, height), lineColor, stroke, fillColor);
    }

    /**
     * A negative width draws the other diagonal of the box, from (x1, y2) to (x2, y1).
     */
    public static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2, Color color, int style, int lineWidth, int startArrow, int endArrow, int arrowSize) {
        g.setColor(color);
        GraphicsUtils.drawLine(g, x1, y1, x2, y2, lineWidth, style, startArrow, endArrow, arrowSize);
    }

    /**
     * A cell border edge, lying inside the cell (GraphicsUtils.drawEdge).
     */
    public static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2, Color color, int style, int lineWidth, boolean leading) {
        g.setColor(color);
        GraphicsUtils.drawEdge(g, x1, y1, x2, y2, lineWidth, style, leading);
    }

    /**
     * Lays the text out with TextBlockRenderer in the box. With autoLayout the box is in model
     * units and is scaled here. The font is the scaled font of the item. Rotation 90, 180 and 270
     * and text direction 1 (vertical columns) pick the renderer's orientation. Shrink to fit
     * lowers the font size until the lines fit the height. The fill and overflow arguments are
     * for the exporters and are not used here.
     */
    public static void drawText(Graphics2D g, double x, double y, double width, double height, String text, int hAlign, int vAlign, Font font, int fontStyle, int fontSize, Color color, boolean wordWrap, int rotation, int lineSpacing, int letterSpacing, boolean shrinkToFit, int textEffect, int underlineStyle, int textDirection, boolean autoLayout, int overflowMode, boolean noFill, Color fillColor, int fillStyle, int fillAlpha, int shadowOffsetX, int shadowOffsetY, Color shadowColor, boolean drawBorders, FallbackFontProvider fallbackFonts, double scale, boolean excelExportLineItem) {
        if(text == null || text.length() == 0 || font.getSize() <= 0) {
            return;
        }

        if(autoLayout) {
            x *= scale;
            y *= scale;
            width *= scale;
            height *= scale;
        }

        int orientation = textDirection == 1 ? 1 : rotation == 90 ? 2 : rotation == 180 ? 3 : rotation == 270 ? 4 : 0;
        Rectangle box = new Rectangle((int)Math.round(x), (int)Math.round(y), (int)width, (int)height);
        Font oldFont = g.getFont();
        TextBlockRenderer renderer;
        do {
            renderer = new TextBlockRenderer(text, lineSpacing, 100, letterSpacing);
            renderer.setOrientation(orientation);
            renderer.setFallbackFonts(fallbackFonts);
            g.setFont(font);
            renderer.prepare(g, font.getSize());
            if(!shrinkToFit || font.getSize() <= 1 || renderer.measureHeight(g, box, true) <= (orientation == 2 || orientation == 4 ? box.width : box.height)) {
                break;
            }

            font = font.deriveFont((float)(font.getSize() - 1));
        } while(true);

        // Without word wrap the box is widened to the text, keeping the aligned edge in place, so
        // only line feeds break lines.
        if(!wordWrap && orientation == 0) {
            int textWidth = renderer.measureWidth() + 1;
            if(textWidth > box.width) {
                box.x -= hAlign == 1 ? (textWidth - box.width) / 2 : hAlign == 2 ? textWidth - box.width : 0;
                box.width = textWidth;
            }
        }

        // The renderer's first decoration flag draws its line two units below the ascent, which is
        // where an underline goes; its second one sits at half the ascent.
        boolean underline = underlineStyle != 0;
        if(shadowColor != null && (shadowOffsetX != 0 || shadowOffsetY != 0)) {
            g.setColor(shadowColor);
            Rectangle shadowBox = new Rectangle(box);
            shadowBox.translate((int)(shadowOffsetX * scale), (int)(shadowOffsetY * scale));
            renderer.drawInRectangle(g, shadowBox, hAlign, vAlign, underline, false, 1.0D, false, false, false);
        }

        g.setColor(color);
        renderer.drawInRectangle(g, box, hAlign, vAlign, underline, false, 1.0D, false, false, false);
        g.setFont(oldFont);
    }

    private static void fillAndDraw(Graphics2D g, Shape shape, Color lineColor, Stroke stroke, Color fillColor) {
        if(fillColor != null) {
            g.setColor(fillColor);
            g.fill(shape);
        }

        if(stroke != null && lineColor != null) {
            Stroke oldStroke = g.getStroke();
            g.setColor(lineColor);
            g.setStroke(stroke);
            g.draw(shape);
            g.setStroke(oldStroke);
        }
    }
}
