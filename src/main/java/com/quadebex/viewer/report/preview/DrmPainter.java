package com.quadebex.viewer.report.preview;

import device.ExtendedGraphics;

// The viewer's DRM mark painter, drawing protection marks on the screen canvas.
public interface DrmPainter {
    void drawMark(ExtendedGraphics g, int pageIndex, int x, int y, int width, int height, String dataKey, String dataValue);

    void drawMark(ExtendedGraphics g, int x, int y, int width, int height, String dataKey, String dataValue);
}
