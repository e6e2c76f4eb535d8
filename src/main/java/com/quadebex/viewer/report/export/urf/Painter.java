package com.quadebex.viewer.report.export.urf;

import graphics.FallbackFontProvider;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

// Static Java2D painting of the document items on a plain or screen canvas.
public class Painter {
    public static void fillRect(Graphics2D g, double x, double y, double width, double height, Color color) {
        if(color != null) {
            g.setColor(color);
            g.fill(new Rectangle2D.Double(x, y, width, height));
        }
    }

    public static void drawRect(Graphics2D g, double x, double y, double width, double height, Color lineColor, int style, int lineWidth, int cornerType, int cornerRadius, Color fillColor) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void drawOval(Graphics2D g, double x, double y, double width, double height, Color lineColor, Stroke stroke, Color fillColor) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2, Color color, int style, int lineWidth, int startArrow, int endArrow, int arrowSize) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2, Color color, int style, int lineWidth, boolean leading) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void drawText(Graphics2D g, double x, double y, double width, double height, String text, int hAlign, int vAlign, Font font, int fontStyle, int fontSize, Color color, boolean wordWrap, int rotation, int lineSpacing, int letterSpacing, boolean shrinkToFit, int textEffect, int underlineStyle, int textDirection, boolean autoLayout, int overflowMode, boolean noFill, Color fillColor, int fillStyle, int fillAlpha, int shadowOffsetX, int shadowOffsetY, Color shadowColor, boolean drawBorders, FallbackFontProvider fallbackFonts, double scale, boolean excelExportLineItem) {
        throw new UnsupportedOperationException("not yet");
    }
}
