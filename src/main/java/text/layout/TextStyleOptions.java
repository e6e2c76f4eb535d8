/*
 * Interface for a laid-out text block. It groups style setters for orientation, colours,
 * decoration and indents, font preparation and layout against a Graphics, drawing and measuring
 * inside a Rectangle, and splitting laid-out lines into LineSegments that fit a height.
 */
package text.layout;

import graphics.FallbackFontProvider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

// Style, layout and drawing operations of a laid-out text block.
public interface TextStyleOptions
{
    void setOrientation(int orientation);

    void setBackgroundColor(Color color);

    void setNoBackground(boolean noBackground);

    void setUnderline(boolean underline);

    void setStrikethrough(boolean strikethrough);

    void setIndent(int indent);

    void setFirstLineIndent(int firstLineIndent);

    void setUnderlineColor(Color color);

    void setStrikeColor(Color color);

    int measureWidth();

    boolean prepareFont(Graphics graphics, String name, int style, int size);

    boolean prepare(Graphics graphics, double size);

    boolean layout(Graphics graphics, double size, int[] fixedMetrics);

    double[] getAdvances();

    int getOverflowIndex();

    /**
     * drawClipped and drawInRectangle share their leading parameters; only drawInRectangle takes
     * allowOverflow.
     */
    void drawClipped(Graphics graphics, Rectangle rectangle, int alignment, int verticalAlignment, boolean strikeLine, boolean underlineLine, double scale, boolean scalePosition, boolean b4);

    void drawInRectangle(Graphics graphics, Rectangle rectangle, int alignment, int verticalAlignment, boolean strikeLine, boolean underlineLine, double scale, boolean scalePosition, boolean b4, boolean allowOverflow);

    int measureHeight(Graphics graphics, Rectangle rectangle, boolean measureAll);

    int measureLines(Graphics graphics, Rectangle rectangle, boolean measureAll, boolean justify, boolean distribute, boolean b4);

    /**
     * Takes the same arguments as measureLines plus allowOverflow.
     */
    int measureLinesInternal(Graphics graphics, Rectangle rectangle, boolean measureAll, boolean justify, boolean distribute, boolean b4, boolean allowOverflow);

    int getRemainingHeight(int fromLine);

    /**
     * The returned segment's lastLine may be -1, meaning through the last line, so callers must
     * handle that value rather than use it as an index.
     */
    LineSegment getLineSegment(int fromLine, int maxHeight);

    void setFallbackFonts(FallbackFontProvider fallbackFonts);
}
