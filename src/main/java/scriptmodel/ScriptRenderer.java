package scriptmodel;

import java.awt.Graphics2D;

// A block script, loaded by name through script.ScriptLoader and run by render.DrmRenderer.
public interface ScriptRenderer {
    // Paints the script's output for a block whose corner is at (x, y) in model units.
    void render(Graphics2D g, int x, int y, double scale);
}
