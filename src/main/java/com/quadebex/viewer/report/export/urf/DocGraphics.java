/*
 * Every drawing call ends in one of three private paths. add writes an item with its box and
 * attributes; shape handles rectangles, rounded rectangles and ovals; drawAsImage rasterises
 * anything else and passes it to picture, which in turn calls add. Items carry the keys that
 * model.define returns for their fonts, colours, line styles and borders, not the values
 * themselves. Colour, paint, stroke and font are read at the moment of each call, so they must be
 * set before drawing. Copies from create share the model, so all of them add to the same page.
 */
package com.quadebex.viewer.report.export.urf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import model.DocumentModel;
import model.ImageRef;

import util.ImageCodec;

// A canvas that records what is drawn on it as items of the model's current page, so that UbiDocument.drawPage
// draws them back: a string becomes a text item (its box from the font's metrics at the baseline); lines,
// rectangles, rounded rectangles and ovals become line, rectangle and circle items, outlined (the current stroke's
// width, dashed or not) or filled; an image becomes a picture item whose image is written once beside the
// document, as a PNG named by its content, and referenced through an ImageRef. Any other shape, glyph outlines, and images
// drawn from a part of the source or through a transform are drawn on an image of their bounds and recorded as a
// picture. The current font, colour and
// line style are shared definitions of the model. Transform, clip, composite and hints are plain state: kept and
// returned, they do not change what is recorded. drawImage measures text (a small image when it is null).
public class DocGraphics extends Graphics2D implements Cloneable {
    /**
     * Receives every item and definition; its basePath is the prefix for the names of written
     * image files.
     */
    private DocumentModel model;
    /**
     * Used only to measure text; may be null.
     */
    private Image drawImage;
    /**
     * Made on first use by reference() and kept afterwards.
     */
    private Graphics2D reference;
    /**
     * The colour that items record. setPaint updates it only for a Color, so a gradient paint
     * leaves the last colour here for items.
     */
    private Color color = Color.black;
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    /**
     * Used only when a drawing is rasterised, so a gradient shows only in pictures.
     */
    private Paint paint = Color.black;
    /**
     * Width 1 with no dashes, so lines are recorded as solid with width 1 until setStroke is
     * called.
     */
    private Stroke stroke = new BasicStroke();
    private Composite composite;
    private Color background = Color.white;
    private AffineTransform transform = new AffineTransform();
    private RenderingHints hints = new RenderingHints(null);
    /**
     * Null means no clip.
     */
    private Shape clip;

    public DocGraphics(DocumentModel model, Image drawImage) {
        this.model = model;
        this.drawImage = drawImage;
    }

    public void draw(Shape s) {
        if(s instanceof Line2D) {
            Line2D line = (Line2D)s;
            // The direction flags a line whose ends rise from left to right. For (0,10) to (10,0)
            // the product is 10 × -10 = -100, so direction is 1, with box x 0, y 0, width 10,
            // height 10. For (0,0) to (10,10), or for any horizontal or vertical line, the product
            // is not negative and direction is null.
            boolean reversed = (line.getX2() - line.getX1()) * (line.getY2() - line.getY1()) < 0;
            this.add("UbiLineItem", Math.min(line.getX1(), line.getX2()), Math.min(line.getY1(), line.getY2()), Math.abs(line.getX2() - line.getX1()), Math.abs(line.getY2() - line.getY1()), "lineStyleKey", this.lineStyle(), "direction", reversed ? 1 : null);
        } else if(s instanceof Rectangle2D || s instanceof RoundRectangle2D || s instanceof Ellipse2D) {
            this.shape((RectangularShape)s, null);
        } else {
            // Uses the bounds of the stroked outline, not of the shape, so the picture includes
            // the line's width; polygons, arcs and paths come here.
            this.drawAsImage(this.stroke.createStrokedShape(s).getBounds(), g -> g.draw(s));
        }
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        // Uses the axis-aligned bounds of the image rectangle after xform, so a rotated image gets
        // a picture of its whole rotated box.
        this.drawAsImage(xform.createTransformedShape(new Rectangle(img.getWidth(null), img.getHeight(null))).getBounds(), g -> g.drawImage(img, xform, null));
        return true;
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        // The op is applied first and its result is recorded at its own size; a null op records
        // img unchanged.
        this.drawImage(op == null ? img : op.filter(img, null), x, y, null);
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        this.drawAsImage(xform.createTransformedShape(new Rectangle(img.getMinX(), img.getMinY(), img.getWidth(), img.getHeight())).getBounds(), g -> g.drawRenderedImage(img, xform));
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        this.drawAsImage(xform.createTransformedShape(new Rectangle2D.Float(img.getMinX(), img.getMinY(), img.getWidth(), img.getHeight())).getBounds(), g -> g.drawRenderableImage(img, xform));
    }

    public void drawString(String str, int x, int y) {
        this.drawString(str, (float)x, (float)y);
    }

    public void drawString(String str, float x, float y) {
        // Metrics come from the reference canvas, not from any canvas the document is later drawn
        // on.
        FontMetrics metrics = this.getFontMetrics(this.font);
        String fontKey = this.model.define("Font", "name", this.font.getName(), "style", this.font.getStyle(), "size", this.font.getSize());
        // y is the baseline, so the box top is y minus the ascent, rounded up: y 20 and ascent
        // 11.2 give ceil(8.8) = 9. Width is stringWidth and height is the font's line height; the
        // colour is color, not paint.
        this.add("UbiTextItem", x, Math.ceil(y - metrics.getLineMetrics(str, this.reference()).getAscent()), metrics.stringWidth(str), metrics.getHeight(), "text", str, "fontKey", fontKey, "textColor", this.colorKey(this.color), "transparent", true, "borderKey", this.noBorder());
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        this.drawString(iterator, (float)x, (float)y);
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        StringBuilder text = new StringBuilder();
        // Only the characters are kept; per-run attributes are dropped, and the whole text takes
        // the current font and colour.
        for(char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
            text.append(c);
        }

        this.drawString(text.toString(), x, y);
    }

    public void drawGlyphVector(GlyphVector g, float x, float y) {
        this.fill(g.getOutline(x, y));
    }

    public void fill(Shape s) {
        if(s instanceof Rectangle2D || s instanceof RoundRectangle2D || s instanceof Ellipse2D) {
            // The fill colour is color, so a non-Color paint does not reach these items.
            this.shape((RectangularShape)s, this.color);
        } else {
            this.drawAsImage(s.getBounds(), g -> g.fill(s));
        }
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        // Tests in user space: the transform and clip are not applied.
        return (onStroke ? this.stroke.createStrokedShape(s) : s).intersects(rect);
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return this.reference().getDeviceConfiguration();
    }

    public void setComposite(Composite comp) {
        this.composite = comp;
    }

    public Composite getComposite() {
        return this.composite;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        if(paint instanceof Color) {
            // A Color paint also becomes the item colour; other paints leave color as it was.
            this.color = (Color)paint;
        }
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
        // Replaces all hints, unlike addRenderingHints, which merges.
        this.hints.clear();
        this.hints.putAll(hints);
    }

    public void addRenderingHints(Map hints) {
        this.hints.putAll(hints);
    }

    public RenderingHints getRenderingHints() {
        // Returns a copy, so changes the caller makes do not reach this canvas.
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
        // concatenate applies tx to coordinates before the existing transform, as
        // Graphics2D.transform specifies.
        this.transform.concatenate(tx);
    }

    public void setTransform(AffineTransform tx) {
        // The transform is copied, so later changes to the caller's object do not leak in.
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
        // With no clip yet, s becomes the clip, and a null s removes it. Otherwise the clip
        // becomes the intersection of both as an Area.
        if(this.clip == null || s == null) {
            this.clip = s;
        } else {
            Area area = new Area(this.clip);
            area.intersect(new Area(s));
            this.clip = area;
        }
    }

    public FontRenderContext getFontRenderContext() {
        return this.reference().getFontRenderContext();
    }

    public Graphics create() {
        try {
            // super.clone copies fields by reference, so the copy shares the model, font, stroke
            // and clip. transform and hints get their own copies, so translate or setRenderingHint
            // on the copy leave this canvas unchanged.
            DocGraphics copy = (DocGraphics)super.clone();
            copy.transform = new AffineTransform(this.transform);
            copy.hints = (RenderingHints)this.hints.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color c) {
        // Sets paint too, so rasterised drawings use the same colour.
        this.color = c;
        this.paint = c;
    }

    public void setPaintMode() {
        // Drawing modes do not change what is recorded.
    }

    public void setXORMode(Color c1) {
        // Drawing modes do not change what is recorded.
    }

    public Font getFont() {
        return this.font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public FontMetrics getFontMetrics(Font f) {
        return this.reference().getFontMetrics(f);
    }

    public Rectangle getClipBounds() {
        return this.clip == null ? null : this.clip.getBounds();
    }

    public void clipRect(int x, int y, int width, int height) {
        this.clip(new Rectangle(x, y, width, height));
    }

    public void setClip(int x, int y, int width, int height) {
        // Replaces the clip, unlike clipRect, which intersects.
        this.clip = new Rectangle(x, y, width, height);
    }

    public Shape getClip() {
        return this.clip;
    }

    public void setClip(Shape clip) {
        this.clip = clip;
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        // A recording holds no pixels to copy.
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        this.draw(new Line2D.Double(x1, y1, x2, y2));
    }

    public void drawRect(int x, int y, int width, int height) {
        this.draw(new Rectangle(x, y, width, height));
    }

    public void fillRect(int x, int y, int width, int height) {
        this.fill(new Rectangle(x, y, width, height));
    }

    public void clearRect(int x, int y, int width, int height) {
        // Filled with the background colour rather than the current colour.
        this.shape(new Rectangle(x, y, width, height), this.background);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.draw(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.fill(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
    }

    public void drawOval(int x, int y, int width, int height) {
        this.draw(new Ellipse2D.Double(x, y, width, height));
    }

    public void fillOval(int x, int y, int width, int height) {
        this.fill(new Ellipse2D.Double(x, y, width, height));
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Arcs are not among the shapes that become items, so both arc methods record pictures;
        // OPEN and PIE follow the Graphics contract for drawArc and fillArc.
        this.draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        this.fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        Path2D path = new Path2D.Double();
        // The first point is read before the loop, so the arrays need at least one entry; a single
        // point gives a path with no segment.
        path.moveTo(xPoints[0], yPoints[0]);
        for(int i = 1; i < nPoints; ++i) {
            path.lineTo(xPoints[i], yPoints[i]);
        }

        this.draw(path);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        this.draw(new Polygon(xPoints, yPoints, nPoints));
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        this.fill(new Polygon(xPoints, yPoints, nPoints));
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        // The box takes the image's own width and height.
        return this.drawImage(img, x, y, img.getWidth(null), img.getHeight(null), observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        // The box comes from the arguments, not from the image's size.
        this.picture(ImageCodec.toBuffered(img), x, y, width, height);
        return true;
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return this.drawImage(img, x, y, img.getWidth(null), img.getHeight(null), bgcolor, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        if(bgcolor != null) {
            // The background rectangle is added before the picture, so it comes first among the
            // page's items.
            this.shape(new Rectangle(x, y, width, height), bgcolor);
        }

        return this.drawImage(img, x, y, width, height, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        return this.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        // The bounds come from the two destination corners in either order: dx1 10 and dx2 4 give
        // x 4 and width 6.
        Rectangle bounds = new Rectangle(dx1, dy1, 0, 0);
        bounds.add(dx2, dy2);
        this.drawAsImage(bounds, g -> g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, null));
        return true;
    }

    // Nothing to release: the recorded items belong to the model.
    public void dispose() {
    }

    // Adds an item with its box, rounded to whole units, and further attributes (name, value, ...).
    private void add(String type, double x, double y, double width, double height, Object... attributes) {
        // Coordinates are rounded with Math.round, so 3.5 becomes 4 and -3.5 becomes -3. The
        // attributes follow as name, value pairs.
        this.model.addItem(type, Stream.concat(Stream.of("x", Math.round(x), "y", Math.round(y), "width", Math.round(width), "height", Math.round(height)), Stream.of(attributes)).toArray());
    }

    // A rectangle, rounded rectangle or oval: filled with the colour, or outlined in the current line style when
    // the colour is null.
    private void shape(RectangularShape s, Color fill) {
        // An outline uses the current line style; a fill gets a line style of style -1 and width 0
        // in the fill colour.
        String lineStyle = fill == null ? this.lineStyle() : this.model.define("LineStyle", "style", -1, "width", 0, "colorKey", this.colorKey(fill));
        // Only the arc width is used: arc width 10 gives cornerRadius 5, which Painter.drawRect
        // doubles back to an arc of 10.
        Integer corner = s instanceof RoundRectangle2D ? (int)Math.round(((RoundRectangle2D)s).getArcWidth() / 2) : null;
        // Ellipses become circle items and the other shapes become rectangle items. An outline is
        // transparent with no background colour; a fill takes the fill colour as its background.
        this.add(s instanceof Ellipse2D ? "UbiCircleItem" : "UbiRectangleItem", s.getX(), s.getY(), s.getWidth(), s.getHeight(), "lineStyleKey", lineStyle, "transparent", fill == null ? true : null, "backgroundColor", fill == null ? null : this.colorKey(fill), "cornerType", corner == null ? null : 1, "cornerRadius", corner);
    }

    // The line style of the current colour and stroke: the stroke's width rounded, dashed (1) when it has dashes.
    private String lineStyle() {
        // A stroke that is not a BasicStroke is recorded as a solid line of width 1.
        BasicStroke stroke = this.stroke instanceof BasicStroke ? (BasicStroke)this.stroke : new BasicStroke();
        // The width rounds to the nearest whole unit, so 0.4 gives 0 and 1.5 gives 2.
        return this.model.define("LineStyle", "style", stroke.getDashArray() == null ? 0 : 1, "width", Math.round(stroke.getLineWidth()), "colorKey", this.colorKey(this.color));
    }

    private String colorKey(Color color) {
        // The mask drops alpha: Color(255, 128, 0) gives "#ff8000", and a half-transparent colour
        // is recorded as opaque.
        return this.model.define("Color", "value", String.format("#%06x", color.getRGB() & 0xffffff));
    }

    // A border that draws nothing, for the text and picture items, whose drawing reads all six edges.
    private String noBorder() {
        // A line style of style -1 and width 0, used for all six edges.
        String none = this.model.define("LineStyle", "style", -1, "width", 0);
        return this.model.define("Border", "top", none, "bottom", none, "left", none, "right", none, "diagonalDown", none, "diagonalUp", none);
    }

    // Adds a picture item; the image file, named by its PNG bytes, is written beside the document only if the
    // document has no such image yet.
    private void picture(BufferedImage image, double x, double y, double width, double height) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            // nameUUIDFromBytes hashes the PNG bytes into a name-based UUID, so identical PNG
            // bytes always give the same file name.
            String path = UUID.nameUUIDFromBytes(png.toByteArray()) + ".png";
            String key = this.model.define("Image", "path", path);
            ImageRef imageRef = this.model.getImageRef(key);
            // A null image means the file is not yet written, and setImage then marks it, so the
            // same image drawn again writes nothing. basePath is prepended as it is, so a folder
            // path needs its own trailing separator.
            if(imageRef.getImage() == null) {
                Files.write(Paths.get(this.model.basePath + path), png.toByteArray());
                imageRef.setImage(image);
            }

            this.add("UbiImageItem", x, y, width, height, "imageKey", key, "borderKey", this.noBorder());
        } catch (IOException e) {
            // Graphics methods declare no checked exceptions, so an IOException from encoding or
            // writing is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    // Draws with the current paint, stroke, font and hints on a transparent image of the bounds and records it.
    private void drawAsImage(Rectangle bounds, Consumer<Graphics2D> drawing) {
        // Zero width or height records nothing; BufferedImage would refuse such a size.
        if(!bounds.isEmpty()) {
            BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            // Moves the corner of the bounds to the image origin: with bounds at (50, 30), a point
            // drawn at (50, 30) lands on pixel (0, 0).
            g.translate(-bounds.x, -bounds.y);
            g.setPaint(this.paint);
            g.setStroke(this.stroke);
            g.setFont(this.font);
            g.addRenderingHints(this.hints);
            drawing.accept(g);
            g.dispose();
            // The picture is placed at the bounds, so it lands where the drawing would have been.
            this.picture(image, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    // The canvas that measures text: the reference image's, or a small image's when there is none.
    private Graphics2D reference() {
        if(this.reference == null) {
            // getGraphics of a BufferedImage returns a Graphics2D; the 1×1 image serves only for
            // metrics.
            this.reference = (Graphics2D)(this.drawImage != null ? this.drawImage : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).getGraphics();
        }

        return this.reference;
    }
}
