package wrapper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

// Export canvas that also records link areas for the output.
public abstract class Graphics2DWrapper extends Graphics2D {
    public abstract void addLink(Rectangle2D bounds, String target, String type, String tooltip);
}
