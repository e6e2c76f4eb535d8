package UI;

import java.awt.Color;
import java.awt.Font;

// Conversions between report values and spreadsheet values.
public class PrintUtils {
    public static boolean isKnownColor(Color color) {
        throw new UnsupportedOperationException("not yet");
    }

    public static double toMarginValue(double margin) {
        throw new UnsupportedOperationException("not yet");
    }

    public static String toColorValue(Color color) {
        return (color == null) ? null
                               : String.format("%06X", color.getRGB() & 0xFFFFFF);
    }

    public static int toColumnWidth(double units) {
        throw new UnsupportedOperationException("not yet");
    }

    public static Font createFont(String name, int style, int size) {
        return new Font(name, style, size);
    }
}
