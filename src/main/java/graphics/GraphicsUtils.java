package graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

// Static Java2D helpers for styled lines and cell borders.
public class GraphicsUtils {
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int width, int style, int startArrow, int endArrow, int arrowSize) {
        throw new UnsupportedOperationException("not yet");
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
        drawBorderSide(g, border, "top", scale, left, top, right, top, 1, 1);
        drawBorderSide(g, border, "bottom", scale, left, bottom, right, bottom, 1, -1);
        drawBorderSide(g, border, "left", scale, left, top, left, bottom, 0, 1);
        drawBorderSide(g, border, "right", scale, right, top, right, bottom, 0, -1);
    }

    // Draws one side moved half its width inwards (along y when alongY is 1, along x when 0).
    private static void drawBorderSide(Graphics2D g, Hashtable border, String side, double scale, double x1, double y1, double x2, double y2, int alongY, int inward) {
        Object value = border.get(side);
        String name = value == null ? "NONE" : value.toString().toUpperCase();
        if(name.equals("NONE") || name.equals("")) {
            return;
        }

        int width = (int)Math.max(1, Math.round((name.contains("THICK") || name.contains("DOUBLE") ? 3 : name.contains("MEDIUM") ? 2 : 1) * scale));
        int style = name.contains("DASH_DOT_DOT") ? 4 : name.contains("DASH_DOT") ? 3 : name.contains("DASH") ? 1 : name.contains("DOT") || name.contains("HAIR") ? 2 : 0;
        double shift = inward * width / 2.0D;
        Object color = border.get(side + "Color");
        g.setColor(color == null ? Color.black : new Color(Integer.parseInt(color.toString().replace("#", ""), 16)));
        drawLine(g, x1 + (1 - alongY) * shift, y1 + alongY * shift, x2 + (1 - alongY) * shift, y2 + alongY * shift, width, style, 0, 0, 0);
    }
}
