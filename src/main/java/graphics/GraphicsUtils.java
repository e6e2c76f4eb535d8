package graphics;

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
        final float unit = Math.max(width, 1);
        final float[][] dashes = {null, {3 * unit, 2 * unit}, {unit, unit}, {3 * unit, unit, unit, unit}, {3 * unit, unit, unit, unit, unit, unit}};
        g2.setStroke(new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER, 10.0f, dashes[style < dashes.length ? style : 0], 0.0f));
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

    public static void drawBorder(Graphics2D g, Rectangle2D bounds, Hashtable border, double scale, boolean flag) {
        throw new UnsupportedOperationException("not yet");
    }
}
