package util;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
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

    public static Image loadImage(String url, String path, String sessionId) throws IOException {
        throw new UnsupportedOperationException("not yet");
    }

    public static String resolveImageUrl(String url, String path, String sessionId) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Image resize(Image image, int width, int height) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Image crop(Image image, int width, int height) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Image rotate(Image image, int rotation) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Image rotateByAngle(Image image, int angle) {
        throw new UnsupportedOperationException("not yet");
    }

    public static BufferedImage makeColorTransparent(BufferedImage image, Color color) {
        throw new UnsupportedOperationException("not yet");
    }
}
