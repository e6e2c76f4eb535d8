package UI;

import java.awt.Color;
import java.awt.Font;

import org.apache.poi.util.Units;

// Conversions between report values and spreadsheet values.
public class PrintUtils {
    // An .xlsx takes any RGB colour, so only "no colour" needs no entry in the writer.
    public static boolean isKnownColor(Color color) {
        return color == null;
    }

    // Report units are points; sheet margins are inches.
    public static double toMarginValue(double margin) {
        return margin / Units.POINT_DPI;
    }

    public static String toColorValue(Color color) {
        return (color == null) ? null
                               : String.format("%06X", color.getRGB() & 0xFFFFFF);
    }

    // Points to 1/256 of a character of the default font (7 pixels at 96 dpi), at most 255
    // characters.
    public static int toColumnWidth(double units) {
        return (int) Math.min(255 * 256, Math.round(units * Units.PIXEL_DPI / Units.POINT_DPI / 7 * 256));
    }

    public static Font createFont(String name, int style, int size) {
        return new Font(name, style, size);
    }
}
