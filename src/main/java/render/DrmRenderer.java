package render;

import com.quadebex.viewer.report.preview.UbiViewer;
import scriptmodel.ScriptRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;

// Paints an image block's background and runs its script.
public class DrmRenderer {
    private UbiViewer viewer;

    public void setViewer(UbiViewer viewer) {
        this.viewer = viewer;
    }

    public void paintBackground(Graphics g, int x, int y, double scale) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean isTransparent() {
        throw new UnsupportedOperationException("not yet");
    }

    public void runScript(Graphics2D g, int x, int y, double scale, ScriptRenderer script) {
        throw new UnsupportedOperationException("not yet");
    }
}
