package graphics;

import java.awt.Font;

// Picks an installed font family for characters the base font cannot display.
public class FallbackFontProvider {
    public boolean canDisplay(Font font, char c) {
        return font.canDisplay(c);
    }

    // The first installed family that can display c, or null when none can.
    public String getFallbackFontName(char c) {
        for (String name : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (new Font(name, Font.PLAIN, 1).canDisplay(c)) {
                return name;
            }
        }
        return null;
    }
}
