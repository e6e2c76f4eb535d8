package graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

// Static Java2D helpers for styled lines and cell borders.
public class GraphicsUtils {
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int width, int style, int startArrow, int endArrow, int arrowSize) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void drawBorder(Graphics2D g, Rectangle2D bounds, Hashtable border, double scale, boolean flag) {
        throw new UnsupportedOperationException("not yet");
    }
}
