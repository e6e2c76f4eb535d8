package util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import javax.imageio.ImageIO;

// Static image decoding, loading and transforms.
public class ImageCodec {
    public static Image createImage(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    public static Image fromBytes(byte[] data) {
        return createImage(data);
    }

    /**
     * Reads the image at url: an address with a scheme is fetched, sending the session id as the
     * JSESSIONID cookie; anything else is a file path. An empty url falls back to path.
     */
    public static Image loadImage(String url, String path, String sessionId) throws IOException {
        String address = resolveImageUrl(url, path, sessionId);
        if(address.indexOf("://") < 0 && !address.startsWith("file:")) {
            return ImageIO.read(new File(address));
        }

        URLConnection connection = new URL(address).openConnection();
        if(sessionId != null && !sessionId.equals("")) {
            connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
        }

        try (InputStream in = connection.getInputStream()) {
            return ImageIO.read(in);
        }
    }

    public static String resolveImageUrl(String url, String path, String sessionId) {
        return url == null || url.equals("") ? path : url;
    }

    public static Image resize(Image image, int width, int height) {
        BufferedImage result = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return result;
    }

    /**
     * Keeps the top-left width x height of the image, or less when the image is smaller.
     */
    public static Image crop(Image image, int width, int height) {
        BufferedImage source = toBuffered(image);
        return source.getSubimage(0, 0, Math.max(1, Math.min(width, source.getWidth())), Math.max(1, Math.min(height, source.getHeight())));
    }

    /**
     * Turns the image by the item rotation (0, 90, 180 or 270 degrees clockwise); rotation 0
     * returns the same image.
     */
    public static Image rotate(Image image, int rotation) {
        return rotation == 0 ? toBuffered(image) : rotateByAngle(image, rotation);
    }

    /**
     * Turns the image clockwise by angle degrees into a new image that holds the whole turned
     * picture.
     */
    public static Image rotateByAngle(Image image, int angle) {
        BufferedImage source = toBuffered(image);
        double radians = Math.toRadians(angle);
        double sin = Math.abs(Math.sin(radians));
        double cos = Math.abs(Math.cos(radians));
        int width = (int)Math.round(source.getWidth() * cos + source.getHeight() * sin);
        int height = (int)Math.round(source.getWidth() * sin + source.getHeight() * cos);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        AffineTransform transform = AffineTransform.getTranslateInstance(width / 2.0D, height / 2.0D);
        transform.rotate(radians);
        transform.translate(-source.getWidth() / 2.0D, -source.getHeight() / 2.0D);
        g.drawImage(source, transform, null);
        g.dispose();
        return result;
    }

    /**
     * Returns an ARGB copy in which every pixel of the colour is fully transparent.
     */
    public static BufferedImage makeColorTransparent(BufferedImage image, Color color) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int rgb = color.getRGB() | 0xFF000000;
        for(int y = 0; y < image.getHeight(); ++y) {
            for(int x = 0; x < image.getWidth(); ++x) {
                int pixel = image.getRGB(x, y);
                result.setRGB(x, y, (pixel | 0xFF000000) == rgb ? pixel & 0xFFFFFF : pixel);
            }
        }

        return result;
    }

    public static BufferedImage toBuffered(Image image) {
        if(image instanceof BufferedImage) {
            return (BufferedImage)image;
        }

        BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }
}
