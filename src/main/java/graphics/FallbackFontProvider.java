package graphics;

import java.awt.Font;

// Picks an installed font family for characters the base font cannot display.
public class FallbackFontProvider {
    public boolean canDisplay(Font font, char c) {
        return font.canDisplay(c);
    }

    public String getFallbackFontName(char c) {
        throw new UnsupportedOperationException("not yet");
    }
}
