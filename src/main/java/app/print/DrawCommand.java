/*
 * Describes one item of a page before it is written: a type tag and a box, plus a cell's string
 * index, format and value, an image with its own box, or a shape object. Each non-private
 * constructor first chains to the private one, which sets the type and box, then fills only the
 * fields of its own kind and leaves the rest at their defaults.
 */
package app.print;

import java.awt.Image;

// One queued item of a page: a text cell, an image or a shape with its box in report units.
class DrawCommand {
    private String type;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * -1 marks a command with no shared-string index; only the text constructor replaces it.
     */
    private int stringIndex = -1;
    private String value;
    private Image image;
    private Object shape;
    int formatIndex;
    /**
     * Starts true for every command, whichever constructor builds it.
     */
    boolean addCell = true;
    int imageX;
    int imageY;
    int imageWidth;
    int imageHeight;

    DrawCommand(String type, int x, int y, int width, int height,
        int stringIndex, int formatIndex, String value) {
        this(type, x, y, width, height);
        this.stringIndex = stringIndex;
        this.formatIndex = formatIndex;
        this.value = value;
    }

    DrawCommand(String type, int x, int y, int width, int height, Image image) {
        this(type, x, y, width, height);
        this.image = image;
    }

    DrawCommand(String type, int x, int y, int width, int height,
        int imageWidth, int imageHeight, Image image) {
        this(type, x, y, width, height);
        // This form places the image at the command's own corner; the form taking imageX and
        // imageY can offset it.
        this.imageX = x;
        this.imageY = y;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.image = image;
    }

    DrawCommand(String type, int x, int y, int imageX, int imageY, int width,
        int height, int imageWidth, int imageHeight, int hAlign, int vAlign,
        Image image) {
        this(type, x, y, width, height);
        this.imageX = imageX;
        this.imageY = imageY;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.image = image;
    }

    DrawCommand(String type, int x, int y, int width, int height, Object shape) {
        this(type, x, y, width, height);
        this.shape = shape;
    }

    private DrawCommand(String type, int x, int y, int width, int height) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getType() {
        return type;
    }

    Image getImage() {
        return image;
    }

    int getStringIndex() {
        return stringIndex;
    }

    String getValue() {
        return value;
    }

    int getFormatIndex() {
        return formatIndex;
    }

    Object getShape() {
        return shape;
    }
}
