package render;

import com.quadebex.viewer.report.preview.UbiViewer;
import scriptmodel.ScriptRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

// Paints an image block's background and runs its script.
public class DrmRenderer {
    private UbiViewer viewer;
    private int width;
    private int height;
    private Color background;
    private boolean transparent;

    /**
     * The block's size in model units, its background (null paints none) and whether the white of
     * its offscreen image is made transparent.
     */
    public DrmRenderer(int width, int height, Color background, boolean transparent) {
        this.width = width;
        this.height = height;
        this.background = background;
        this.transparent = transparent;
    }

    public void setViewer(UbiViewer viewer) {
        this.viewer = viewer;
    }

    public void paintBackground(Graphics g, int x, int y, double scale) {
        if(this.background != null) {
            g.setColor(this.background);
            g.fillRect(x, y, (int)Math.ceil(this.width * scale), (int)Math.ceil(this.height * scale));
        }
    }

    public boolean isTransparent() {
        return this.transparent;
    }

    public void runScript(Graphics2D g, int x, int y, double scale, ScriptRenderer script) {
        script.render(g, x, y, scale);
    }
}
