package model;

import java.awt.Image;

// An image reference of the document: a file path, a URL or Base64 data, and the image once loaded.
public class ImageRef {
    Image image;
    String path = "";
    int sourceType;
    int pixelWidth;
    int pixelHeight;
    boolean originalSize;
    boolean keepRatio;
    int rotation;

    public Image getImage() {
        return this.image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getPath() {
        return this.path;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public int getPixelWidth() {
        return this.pixelWidth;
    }

    public int getPixelHeight() {
        return this.pixelHeight;
    }

    public boolean isOriginalSize() {
        return this.originalSize;
    }

    public boolean isKeepRatio() {
        return this.keepRatio;
    }

    public int getRotation() {
        return this.rotation;
    }
}
