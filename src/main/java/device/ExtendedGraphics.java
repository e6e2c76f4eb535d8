package device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

// Screen (viewer) canvas: it applies its own zoom, so callers draw at unscaled item size.
public abstract class ExtendedGraphics extends Graphics2D {
    protected double zoom = 1.0D;

    public double getZoom() {
        return this.zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public float measureString(String text) {
        return (float)this.getFont().getStringBounds(text, this.getFontRenderContext()).getWidth();
    }

    public abstract void drawLinkedImage(String path, Image image, int x, int y, int width, int height, Color background, ImageObserver observer);
}
