/*
 * Checks TextBlockRenderer's line breaking, width and height measurement, justification, tab
 * stops, paging into line segments, alignment, scaling, orientations and clipping, along with
 * Painter.drawText for vertical and rotated text and GraphicsUtils.drawLine. Most checks draw onto
 * a white image with a black pen and then compare either the bounding box of non-white pixels
 * (ink) or the full pixel arrays (pixels) of two renderings. The lines helper fixes character
 * widths and line height through layout so that break positions can be asserted as exact strings.
 */
package text.layout;

import static org.junit.jupiter.api.Assertions.*;

import com.quadebex.viewer.report.export.urf.Painter;
import graphics.GraphicsUtils;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TextBlockRendererTest
{
    private static final Font FONT = new Font("DejaVu Sans", Font.PLAIN, 12);

    /**
     * Tests treat any non-white pixel as ink, so every canvas starts filled white and draws black
     * in FONT.
     */
    private static Graphics2D canvas(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(FONT);
        return g;
    }

    // {minX, minY, maxX, maxY} of the non-white pixels, or null
    private static int[] ink(BufferedImage image) {
        int[] box = null;
        for (int y = 0; y < image.getHeight(); ++y) {
            for (int x = 0; x < image.getWidth(); ++x) {
                // Alpha is masked off, and anti-aliased grey edge pixels count as ink too.
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    box = box == null ? new int[] {x, y, x, y} : new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    // Every ASCII character 10 wide, every other one 20, lines 72 high: the breaks do not depend on fonts.
    private static List<String> lines(String text, int width, boolean justify, TextBlockRenderer[] out) {
        Graphics2D g = canvas(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        TextBlockRenderer r = new TextBlockRenderer(text);
        // Fixes the widths as in the comment above the helper, so that break positions do not
        // depend on the installed font.
        r.layout(g, 72, new int[] {10, 20, 50, 22});
        // A 10000-high box leaves the width as the only limit on breaking.
        r.measureLines(g, new Rectangle(0, 0, width, 10000), true, justify, false, false);
        List<String> lines = new ArrayList<>();
        // A segment limit of 73 holds exactly one 72-high line, so each segment is one line and
        // the next starts at firstLine + 1; lastLine == -1 marks the final segment.
        for (LineSegment s = r.getLineSegment(0, 73); s != null; s = r.getLineSegment(s.firstLine + 1, 73)) {
            lines.add(s.text);
            if (s.lastLine == -1) {
                break;
            }
        }
        if (out != null) {
            out[0] = r;
        }
        return lines;
    }

    @Test
    void layoutMeasuresTheTextAtTheRequestedSize() {
        TextBlockRenderer r = new TextBlockRenderer("Hello world");
        // Measuring at 72 and scaling to 24 gives one third of the 72-point width, for example 330
        // becoming 110, within one pixel.
        r.prepareFont(null, "DejaVu Sans", Font.PLAIN, 24);
        // measured at size 72 and scaled to 24
        int expected = new BufferedImage(1, 1, 1).getGraphics().getFontMetrics(new Font("DejaVu Sans", Font.PLAIN, 72)).stringWidth("Hello world");
        assertEquals(expected / 3.0, r.measureWidth(), 1);
        r.release();
        // After release the measurement state is gone, so measureWidth throws.
        assertThrows(NullPointerException.class, r::measureWidth);
    }

    @Test
    void breaksAtSpacesAfterHyphensAtLineFeedsAndInsideTooLongWords() {
        // At width 75 with 10 per character: "aaa " is 40 and adding "bbb-" would reach 80, so it
        // breaks; "bbb-" breaks after its hyphen; the ten d's (100) split after seven (70); the
        // line feed forces the last break.
        assertEquals(List.of("aaa ", "bbb-", "cccc ", "ddddddd", "ddd\n", "ee"), lines("aaa bbb-cccc dddddddddd\nee", 75, false, null));
    }

    @Test
    void breaksCjkAtAnyCharacter() {
        // CJK characters are 20 wide, so three fit (60) and a fourth would reach 80; "ト ab" is 20
        // + 30 = 50. "ab日本" is 60, so 語 wraps.
        assertEquals(List.of("日本語", "テキス", "ト ab"), lines("日本語テキスト ab", 75, false, null));
        assertEquals(List.of("ab日本", "語"), lines("ab日本語", 75, false, null));
    }

    @Test
    void justifySpreadsTheFreeWidthOverTheSpacesOfWrappedLinesOnly() {
        TextBlockRenderer[] r = new TextBlockRenderer[1];
        assertEquals(List.of("aa bb ", "cc dd"), lines("aa bb cc dd", 75, true, r));
        // "aa bb" is 50 wide, leaving 25 free at 75; the one inner space at index 2 grows from 10
        // to 35. The space at index 8 is on the last line, which is not justified, so it stays 10.
        assertEquals(35.0, r[0].getAdvances()[2], 1e-9);
        assertEquals(10.0, r[0].getAdvances()[8], 1e-9);
    }

    @Test
    void tabsReachTheirTabStopWhenBrokenMeasuredAndDrawnAgain() {
        // every character 10 wide: the tab after "A" reaches its stop at 80, so "B" no longer fits in 85
        assertEquals(List.of("A\t", "B"), lines("A\tB", 85, false, null));
        BufferedImage[] drawn = new BufferedImage[2];
        TextBlockRenderer r = new TextBlockRenderer("Name\tPrice\nA\tB");
        Graphics2D g = canvas(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        r.prepare(g, 12);
        // The tab stop is taken as eight times the advance recorded at index 4, the tab after
        // "Name".
        double stop = 8 * r.getAdvances()[4];
        // Drawing twice must give identical pixels, so tab positions are not shifted again by a
        // repeated draw.
        for (int i = 0; i < 2; ++i) {
            drawn[i] = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
            r.drawInRectangle(canvas(drawn[i]), new Rectangle(0, 0, 100, 40), 0, 0, false, false, 1.0, false, false, false);
        }
        assertArrayEquals(drawn[0].getRGB(0, 0, 100, 40, null, 0, 100), drawn[1].getRGB(0, 0, 100, 40, null, 0, 100));
        // "Name" is wider than one stop, so "Price" starts at the second; "B" of the second line at the first
        double[] name = new double[2];
        r.measureRange(0, 5, name);
        // "Name" is wider than one stop, so the advance up to the end of "Name\t" is two stops.
        assertEquals(2 * stop, name[0], 1e-9);
        // The subimage starts on the second line at x = 12, clear of "A", so its leftmost ink plus
        // 12 is where "B" begins, near one stop.
        assertEquals(stop, ink(drawn[0].getSubimage(12, 14, 88, 26))[0] + 12, 3);
        // vertical text: the same place measured first (shrink to fit) or drawn twice (shadow), and the shadow's
        // text only moved by its offset
        for (String text : List.of("A\tB", "A\tB\tC")) {
            BufferedImage plain = vertical(null, text, 10, Color.BLACK, false, null);
            // In vertical text the run goes down from y = 10, so the glyph after the tab starts
            // near 10 + stop; cropping from y = 22 skips the first glyph.
            assertEquals(10 + stop, ink(plain.getSubimage(0, 22, 200, 378))[1] + 22, 3);
            assertArrayEquals(pixels(plain), pixels(vertical(null, text, 10, Color.BLACK, true, null)));
            // The expected picture is a red copy drawn 2 to the right at x = 12 with the black
            // text drawn over it at x = 10.
            BufferedImage expected = vertical(vertical(null, text, 12, Color.RED, false, null), text, 10, Color.BLACK, false, null);
            assertArrayEquals(pixels(expected), pixels(vertical(null, text, 10, Color.BLACK, false, Color.RED)));
        }
    }

    // draws vertical text through Painter onto the image, or onto a new white 200 x 400 one; a shadow 2 to the right
    private static BufferedImage vertical(BufferedImage image, String text, int x, Color color, boolean shrinkToFit, Color shadow) {
        BufferedImage onto = image != null ? image : new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB);
        // A passed image is not cleared, so a second call draws on top of what is already there.
        Graphics2D g = image != null ? onto.createGraphics() : canvas(onto);
        Painter.drawText(g, x, 10, 180, 380, text, 0, 0, FONT, 0, 12, color, true, 0, 0, 0, shrinkToFit, 0, 0, 1, false, 0, true, null, 0, 0, 2, 0, shadow, false, null, 1.0, false);
        return onto;
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    void measuresTheBlockHeightAndPagesItInConsecutiveSegments() {
        String text = "one two three four five six seven eight nine ten eleven twelve";
        TextBlockRenderer r = new TextBlockRenderer(text, 2);
        Graphics2D g = canvas(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        r.prepare(g, 12);
        int height = r.measureHeight(g, new Rectangle(0, 0, 80, 1000), true);
        assertEquals(height, r.getRemainingHeight(0));
        StringBuilder joined = new StringBuilder();
        int twoLines = r.getLineSegment(0, 40).text.length();
        int next = 0;
        while (true) {
            LineSegment s = r.getLineSegment(next, 40);
            assertEquals(next, s.firstLine);
            assertTrue(s.height > 0 && s.height < 40);
            joined.append(s.text);
            if (s.lastLine == -1) {
                break;
            }
            next = s.lastLine + 1;
        }
        assertEquals(text, joined.toString());
        // a later line that does not fit alone gives null, as line 0 does
        assertNull(r.getLineSegment(2, 5));
        assertNull(r.getLineSegment(0, 5));
        // two lines (14 high, 16 apart) fill 30 exactly; the overflow index is the end of the second
        r.measureHeight(g, new Rectangle(0, 0, 80, 30), false);
        assertEquals(twoLines, r.getOverflowIndex());
    }

    @Test
    void drawsLeftCentredAndRightInsideTheRectangle() {
        int[][] boxes = new int[3][];
        for (int align = 0; align < 3; ++align) {
            BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = canvas(image);
            TextBlockRenderer r = new TextBlockRenderer("Hello");
            r.prepare(g, 12);
            // measuring and drawing again must not pile up the drawn lines past the three that fit
            r.measureHeight(g, new Rectangle(0, 0, 200, 40), false);
            r.measureHeight(g, new Rectangle(0, 0, 200, 40), false);
            r.drawInRectangle(g, new Rectangle(0, 0, 200, 40), align, 0, false, false, 1.0, true, false, true);
            r.drawInRectangle(g, new Rectangle(0, 0, 200, 40), align, 0, false, false, 1.0, true, false, true);
            boxes[align] = ink(image);
        }
        // Align 0 starts at the left edge, align 2 ends at the right edge, and align 1 leaves
        // equal margins within 3 pixels.
        assertTrue(boxes[0][0] <= 2);
        assertTrue(boxes[2][2] >= 196);
        assertEquals(boxes[1][0], 199 - boxes[1][2], 3);
    }

    @Test
    void scaledDrawingUsesTheScaledFontSize() {
        BufferedImage drawn = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(drawn);
        TextBlockRenderer r = new TextBlockRenderer("H");
        r.prepare(g, 12);
        r.drawInRectangle(g, new Rectangle(0, 0, 20, 20), 0, 0, false, false, 1.5, true, false, false);
        BufferedImage expected = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D e = canvas(expected);
        e.setFont(FONT.deriveFont(18.0f));
        // The expected baseline is the 72-point ascent scaled to 12 points and then by 1.5, drawn
        // in the 18-point font the scale implies.
        e.drawString("H", 0, (int)(e.getFontMetrics(FONT.deriveFont(72.0f)).getAscent() * 12 / 72.0 * 1.5));
        assertArrayEquals(ink(expected), ink(drawn));
    }

    @Test
    void drawsEveryOrientationInsideTheRectangleAndClipsAtItsHeight() {
        // Orientations 1 to 4, each centred in the 60 x 60 box at (10, 10), must put some ink
        // inside the box and none outside it.
        for (int orientation = 1; orientation <= 4; ++orientation) {
            BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = canvas(image);
            TextBlockRenderer r = new TextBlockRenderer("A");
            r.prepare(g, 12);
            r.setOrientation(orientation);
            r.drawInRectangle(g, new Rectangle(10, 10, 60, 60), 1, 1, false, false, 1.0, true, false, false);
            int[] box = ink(image);
            assertNotNull(box, "orientation " + orientation);
            assertTrue(box[0] >= 10 && box[1] >= 10 && box[2] < 70 && box[3] < 70, "orientation " + orientation);
        }
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(image);
        TextBlockRenderer r = new TextBlockRenderer("a\nb\nc\nd");
        r.prepare(g, 12);
        // Four lines would need more than 20 pixels; drawClipped must leave nothing at or below y
        // = 20.
        r.drawClipped(g, new Rectangle(0, 0, 100, 20), 0, 0, false, false, 1.0, true, false);
        assertTrue(ink(image)[3] < 20);
    }

    @Test
    void blankComplexScriptLinesTurnedAndColumnsInABoxNarrowerThanOneAreDrawn() {
        // Arabic with a blank line, turned 90, 180 and 270 degrees: drawn as with a line of one space
        for (int rotation : new int[] {90, 180, 270}) {
            // For each rotation, a line holding one space and an empty line must give identical
            // pixels.
            assertArrayEquals(pixels(painted("مرحبا\n \nعالم", rotation, 0, 180)), pixels(painted("مرحبا\n\nعالم", rotation, 0, 180)));
        }
        // vertical columns in a box narrower than one column: no column fits, so nothing is drawn
        assertNull(ink(painted("A\nB", 0, 1, 8)));
    }

    // draws black text through Painter into a box width x 180 at (10, 10) of a new white 200 x 200 image
    private static BufferedImage painted(String text, int rotation, int textDirection, int width) {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Painter.drawText(canvas(image), 10, 10, width, 180, text, 0, 0, FONT, 0, 12, Color.BLACK, true, rotation, 0, 0, false, 0, 0, textDirection, false, 0, true, null, 0, 0, 0, 0, null, false, null, 1.0, false);
        return image;
    }

    @Test
    void drawLineDrawsTheOtherDiagonalForANegativeWidthAndArrowHeads() {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(image);
        // After both calls the bottom-left pixel is black and the top-left one white, so these
        // arguments draw only the other diagonal.
        GraphicsUtils.drawLine(g, 0, 0, 40, 40, -2, 0, 0, 0, 0);
        GraphicsUtils.drawLine(g, 0, 0, 40, 40, 2, -1, 0, 0, 0);
        assertEquals(0, image.getRGB(3, 36) & 0xffffff);
        assertEquals(0xffffff, image.getRGB(3, 3) & 0xffffff);
        // The y = 5 line is plain and leaves (33, 3) white; the last two arguments give the y = 20
        // line a head near its end wide enough to ink (33, 18).
        GraphicsUtils.drawLine(g, 0, 5, 39, 5, 1, 0, 0, 0, 0);
        GraphicsUtils.drawLine(g, 0, 20, 39, 20, 1, 0, 0, 1, 10);
        assertEquals(0xffffff, image.getRGB(33, 3) & 0xffffff);
        assertEquals(0, image.getRGB(33, 18) & 0xffffff);
    }
}
