package graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

// Static Java2D helpers for styled lines and cell borders.
public class GraphicsUtils {
    // Draws a line width wide in the current paint: style -1 none, 0 solid, 1 dashed, 2 dotted, 3 dash-dot,
    // 4 dash-dot-dot. A negative width draws the other diagonal of the same box (x1,y2)-(x2,y1). A non-zero
    // startArrow or endArrow puts a filled arrow head arrowSize long (0: 4 + 2 * width) at that end.
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int width, int style, int startArrow, int endArrow, int arrowSize) {
        if (style < 0) {
            return;
        }
        if (width < 0) {
            width = -width;
            final double y = y1;
            y1 = y2;
            y2 = y;
        }
        final Graphics2D g2 = (Graphics2D)g.create();
        g2.setStroke(lineStroke(width, style));
        g2.draw(new java.awt.geom.Line2D.Double(x1, y1, x2, y2));
        final double size = arrowSize > 0 ? arrowSize : 4 + 2 * width;
        if (startArrow != 0) {
            drawArrowHead(g2, x2, y2, x1, y1, size);
        }
        if (endArrow != 0) {
            drawArrowHead(g2, x1, y1, x2, y2, size);
        }
        g2.dispose();
    }

    // The stroke of drawLine for a style of 0 or more (past 4 solid); the dash pattern grows with the width.
    public static java.awt.BasicStroke lineStroke(int width, int style) {
        final float unit = Math.max(width, 1);
        final float[][] dashes = {null, {3 * unit, 2 * unit}, {unit, unit}, {3 * unit, unit, unit, unit}, {3 * unit, unit, unit, unit, unit, unit}};
        return new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER, 10.0f, dashes[style < dashes.length ? style : 0], 0.0f);
    }

    // A filled triangle with its tip at (x, y), pointing away from (fromX, fromY).
    private static void drawArrowHead(Graphics2D g, double fromX, double fromY, double x, double y, double size) {
        final double angle = Math.atan2(y - fromY, x - fromX);
        final java.awt.geom.Path2D.Double head = new java.awt.geom.Path2D.Double();
        head.moveTo(x, y);
        head.lineTo(x - size * Math.cos(angle - 0.4), y - size * Math.sin(angle - 0.4));
        head.lineTo(x - size * Math.cos(angle + 0.4), y - size * Math.sin(angle + 0.4));
        head.closePath();
        g.fill(head);
    }

    /**
     * Paints a cell border inside the bounds. The border map names each side ("top", "bottom",
     * "left", "right") with a spreadsheet border style ("thin", "medium", "thick", "dashed",
     * "dotted", "hair", "double", "dash_dot", "medium_dashed", ...; case ignored) and its colour
     * ("topColor", ...) as "RRGGBB" (black when absent). Widths 1, 2 and 3 are times the scale.
     * The callers always pass flag true; it has no other meaning here.
     */
    public static void drawBorder(Graphics2D g, Rectangle2D bounds, Hashtable border, double scale, boolean flag) {
        if(border == null) {
            return;
        }

        double left = bounds.getX();
        double top = bounds.getY();
        double right = bounds.getMaxX();
        double bottom = bounds.getMaxY();
        drawBorderSide(g, border, "top", scale, left, top, right, top, true);
        drawBorderSide(g, border, "bottom", scale, left, bottom, right, bottom, false);
        drawBorderSide(g, border, "left", scale, left, top, left, bottom, true);
        drawBorderSide(g, border, "right", scale, right, top, right, bottom, false);
    }

    private static void drawBorderSide(Graphics2D g, Hashtable border, String side, double scale, double x1, double y1, double x2, double y2, boolean leading) {
        Object value = border.get(side);
        String name = value == null ? "NONE" : value.toString().toUpperCase();
        if(name.equals("NONE") || name.equals("")) {
            return;
        }

        int width = (int)Math.max(1, Math.round((name.contains("THICK") || name.contains("DOUBLE") ? 3 : name.contains("MEDIUM") ? 2 : 1) * scale));
        int style = name.contains("DASH_DOT_DOT") ? 4 : name.contains("DASH_DOT") ? 3 : name.contains("DASH") ? 1 : name.contains("DOT") || name.contains("HAIR") ? 2 : 0;
        Object color = border.get(side + "Color");
        g.setColor(color == null ? Color.black : new Color(Integer.parseInt(color.toString().replace("#", ""), 16)));
        drawEdge(g, x1, y1, x2, y2, width, style, leading);
    }

    // A cell border edge: the stroke lies inside the cell, so a leading edge (top, left) moves half its width down or
    // right and a trailing edge (bottom, right) up or left; a diagonal stays put.
    public static void drawEdge(Graphics g, double x1, double y1, double x2, double y2, int width, int style, boolean leading) {
        double shift = (leading ? width : -width) / 2.0D;
        if (y1 == y2) {
            y1 += shift;
            y2 += shift;
        } else if (x1 == x2) {
            x1 += shift;
            x2 += shift;
        }
        drawLine(g, x1, y1, x2, y2, width, style, 0, 0, 0);
    }
}
