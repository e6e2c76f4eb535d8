package com.quadebex.viewer.report.export.urf;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import model.DocumentModel;

// A canvas that records what is drawn on it as items of the model's current page.
public class DocGraphics extends Graphics2D {
    private DocumentModel model;
    private Image drawImage;
    private Color color = Color.black;
    private Font font;
    private Paint paint = Color.black;
    private Stroke stroke;
    private Composite composite;
    private Color background = Color.white;
    private AffineTransform transform = new AffineTransform();
    private RenderingHints hints = new RenderingHints(null);
    private Shape clip;

    public DocGraphics(DocumentModel model, Image drawImage) {
        this.model = model;
        this.drawImage = drawImage;
    }

    public void draw(Shape s) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawString(String str, int x, int y) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawString(String str, float x, float y) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawGlyphVector(GlyphVector g, float x, float y) {
        throw new UnsupportedOperationException("not yet");
    }

    public void fill(Shape s) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        throw new UnsupportedOperationException("not yet");
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        throw new UnsupportedOperationException("not yet");
    }

    public void setComposite(Composite comp) {
        this.composite = comp;
    }

    public Composite getComposite() {
        return this.composite;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public void setStroke(Stroke s) {
        this.stroke = s;
    }

    public Stroke getStroke() {
        return this.stroke;
    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        this.hints.put(hintKey, hintValue);
    }

    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return this.hints.get(hintKey);
    }

    public void setRenderingHints(Map hints) {
        this.hints.clear();
        this.hints.putAll(hints);
    }

    public void addRenderingHints(Map hints) {
        this.hints.putAll(hints);
    }

    public RenderingHints getRenderingHints() {
        return (RenderingHints)this.hints.clone();
    }

    public void translate(int x, int y) {
        this.transform.translate(x, y);
    }

    public void translate(double tx, double ty) {
        this.transform.translate(tx, ty);
    }

    public void rotate(double theta) {
        this.transform.rotate(theta);
    }

    public void rotate(double theta, double x, double y) {
        this.transform.rotate(theta, x, y);
    }

    public void scale(double sx, double sy) {
        this.transform.scale(sx, sy);
    }

    public void shear(double shx, double shy) {
        this.transform.shear(shx, shy);
    }

    public void transform(AffineTransform tx) {
        this.transform.concatenate(tx);
    }

    public void setTransform(AffineTransform tx) {
        this.transform = new AffineTransform(tx);
    }

    public AffineTransform getTransform() {
        return new AffineTransform(this.transform);
    }

    public void setBackground(Color color) {
        this.background = color;
    }

    public Color getBackground() {
        return this.background;
    }

    public void clip(Shape s) {
        throw new UnsupportedOperationException("not yet");
    }

    public FontRenderContext getFontRenderContext() {
        throw new UnsupportedOperationException("not yet");
    }

    public Graphics create() {
        throw new UnsupportedOperationException("not yet");
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color c) {
        this.color = c;
    }

    public void setPaintMode() {
        throw new UnsupportedOperationException("not yet");
    }

    public void setXORMode(Color c1) {
        throw new UnsupportedOperationException("not yet");
    }

    public Font getFont() {
        return this.font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public FontMetrics getFontMetrics(Font f) {
        throw new UnsupportedOperationException("not yet");
    }

    public Rectangle getClipBounds() {
        return this.clip == null ? null : this.clip.getBounds();
    }

    public void clipRect(int x, int y, int width, int height) {
        this.clip(new Rectangle(x, y, width, height));
    }

    public void setClip(int x, int y, int width, int height) {
        this.clip = new Rectangle(x, y, width, height);
    }

    public Shape getClip() {
        return this.clip;
    }

    public void setClip(Shape clip) {
        this.clip = clip;
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        throw new UnsupportedOperationException("not yet");
    }

    public void fillRect(int x, int y, int width, int height) {
        throw new UnsupportedOperationException("not yet");
    }

    public void clearRect(int x, int y, int width, int height) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        throw new UnsupportedOperationException("not yet");
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawOval(int x, int y, int width, int height) {
        throw new UnsupportedOperationException("not yet");
    }

    public void fillOval(int x, int y, int width, int height) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        throw new UnsupportedOperationException("not yet");
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        throw new UnsupportedOperationException("not yet");
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        throw new UnsupportedOperationException("not yet");
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        throw new UnsupportedOperationException("not yet");
    }

    // Nothing to release: the recorded items belong to the model.
    public void dispose() {
    }
}
