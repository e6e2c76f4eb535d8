package model;

import java.awt.Image;

// An image reference of the document: a file path, a URL or Base64 data, and the image once loaded.
public class ImageRef extends XmlAttributes {
    Image image;

    public Image getImage() {
        return this.image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getPath() {
        return this.getString("path", "");
    }

    public int getSourceType() {
        return this.getInt("sourceType", 0);
    }

    public int getPixelWidth() {
        return this.getInt("pixelWidth", 0);
    }

    public int getPixelHeight() {
        return this.getInt("pixelHeight", 0);
    }

    public boolean isOriginalSize() {
        return this.getBoolean("originalSize", false);
    }

    public boolean isKeepRatio() {
        return this.getBoolean("keepRatio", false);
    }

    public int getRotation() {
        return this.getInt("rotation", 0);
    }
}
