/*
 * Measures, breaks and draws a block of text inside a rectangle, either horizontally, rotated by
 * 90, 180 or 270 degrees, or as vertical columns. layout has to run first. It fills the
 * per-character advances and the line height, ascent and spacing, either from a supplied metrics
 * array or from FontMetrics taken at the 72-point reference size and scaled to the requested size,
 * with optional runs in fallback fonts. measureLinesInternal then runs a LineBreaker over those
 * advances to fill the line ranges, widths and overflow index. drawInRectangle calls it, positions
 * each line and draws it through drawSegmentInternal, or through drawColumn for orientation 1.
 * Text containing U+0600–U+06FF characters is shaped a whole line at a time with TextLayout, and
 * the metrics cache and measuring Graphics are static, shared by all instances.
 */
package text.layout;

import graphics.FallbackFontProvider;

import device.ExtendedGraphics;
import wrapper.Graphics2DWrapper;
import graphics.GraphicsUtils;
import fonts.BoldExclusions;

import com.quadebex.common.util.BaseObject;
import com.quadebex.common.util.UnitConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each instance holds one string; its per-character arrays are sized in the constructor, and all
 * measuring, line and style state lives in instance fields, so an instance serves one text at a
 * time.
 */
public class TextBlockRenderer extends BaseObject implements TextStyleOptions
{
    /**
     * The advances start at zero, so measuring and drawing give zero widths until layout, prepare
     * or prepareFont has filled them.
     */
    public TextBlockRenderer(final String s) {
        this.chars = s.toCharArray();
        this.charCount = s.length();
        this.advances = new double[this.charCount];
    }
    
    /**
     * leading is added to the line extent to get lineSpacing, and is subtracted once from the
     * total block height when lines are measured.
     */
    public TextBlockRenderer(final String s, final int leading) {
        this.chars = s.toCharArray();
        this.charCount = s.length();
        this.leading = leading;
        this.advances = new double[this.charCount];
    }
    
    /**
     * widthPercent scales every measured advance in layout, so 80 gives 80 percent, and
     * letterSpacing is then added to every character's advance, including characters whose
     * measured width is zero.
     */
    public TextBlockRenderer(final String s, final int leading, final int widthPercent, final int letterSpacing) {
        this(s, leading);
        this.widthPercent = widthPercent;
        this.letterSpacing = letterSpacing;
    }
    
    @Override
    public final void release() {
        this.chars = null;
        this.advances = null;
    }
    
    @Override
    public final void setOrientation(final int orientation) {
        this.orientation = orientation;
    }
    
    @Override
    public final void setBackgroundColor(final Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (backgroundColor == null) {
            this.noBackground = true;
        }
    }
    
    @Override
    public final void setNoBackground(final boolean noBackground) {
        this.noBackground = noBackground;
    }
    
    @Override
    public final void setUnderline(final boolean underline) {
        this.underline = underline;
    }
    
    @Override
    public final void setStrikethrough(final boolean strikethrough) {
        this.strikethrough = strikethrough;
    }
    
    @Override
    public final void setIndent(final int indent) {
        this.indent = indent;
    }
    
    @Override
    public final void setFirstLineIndent(final int firstLineIndent) {
        this.firstLineIndent = firstLineIndent;
    }
    
    @Override
    public final void setUnderlineColor(final Color underlineColor) {
        this.underlineColor = underlineColor;
    }
    
    @Override
    public final void setStrikeColor(final Color strikeColor) {
        this.strikeColor = strikeColor;
    }
    
    @Override
    public final int measureWidth() {
        float n = 0.0f;
        for (int i = 0; i < this.charCount; ++i) {
            n += (float)this.advances[i];
        }
        return (int)Math.ceil(n);
    }
    
    /**
     * Keeps a running total of the nonzero advances and, at each zero-advance character, records
     * the largest total reached so far; the total is not reset and width after the last
     * zero-advance character is not counted. For example advances 5, 0, 3 give 5, and text without
     * any zero advance gives 0.
     */
    public final int measureTabbedWidth() {
        float n = 0.0f;
        float max = 0.0f;
        for (int i = 0; i < this.charCount; ++i) {
            if (this.advances[i] == 0.0) {
                max = Math.max(max, n);
            }
            else {
                n += (float)this.advances[i];
            }
        }
        return (int)Math.ceil(max);
    }
    
    /**
     * Returns the index of the last character whose cumulative advance stays within n, or
     * charCount when the whole text fits. For example advances 4, 4, 4 with n 9 reach 12 at index
     * 2 and return 1; a first character wider than n returns -1.
     */
    public final int findBreakIndex(final int n) {
        float n2 = 0.0f;
        for (int i = 0; i < this.charCount; ++i) {
            n2 += (float)this.advances[i];
            if (n2 > n) {
                return i - 1;
            }
        }
        return this.charCount;
    }
    
    /**
     * Fills array with one integer width per character from fontMetrics, which layout supplies at
     * referenceSize. Characters merged into a cluster get 0, so later steps treat them as part of
     * the preceding character. Any character in U+0600–U+06FF sets complexScript, which switches
     * drawing to whole-line TextLayout shaping. array must hold at least charCount entries.
     */
    public final void measureCharWidths(final FontMetrics fontMetrics, final int[] array) {
        boolean b = false;
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < this.charCount; ++i) {
            if (this.chars[i] >= '\u0600' && this.chars[i] <= '\u06ff') {
                this.complexScript = true;
            }
            // A newline takes no width and a tab is measured as one space; adjustAdvance can later
            // widen a tab to the next stop.
            if (this.chars[i] == '\n') {
                array[i] = 0;
            }
            else if (this.chars[i] == '\t') {
                array[i] = fontMetrics.charWidth(' ');
            }
            else if (this.chars[i] >= '\u1780' && this.chars[i] <= '\u17ff') {
                // a Khmer base character and its following signs are measured as one cluster
                int n3 = 1;
                // Only a character outside U+17B6–U+17D3 and other than U+17DD starts a cluster;
                // those signs join it, and U+17D2 also pulls in the character after it. For
                // example base, U+17D2, consonant, U+17B6 gives a cluster of 4: charsWidth
                // measures all four at i, the other three get 0, and i jumps past them.
                if ((this.chars[i] < '\u17b6' || this.chars[i] > '\u17d3') && this.chars[i] != '\u17dd') {
                    b = true;
                    for (int j = i + 1; j < this.charCount; ++j) {
                        if (this.chars[j] == '\u17d2') {
                            // The j + 1 check keeps a U+17D2 at the very end of the text from
                            // counting a character that does not exist; it then adds only itself.
                            if (j + 1 < this.charCount) {
                                ++n3;
                                ++j;
                            }
                            ++n3;
                        }
                        else {
                            if ((this.chars[j] < '\u17b6' || this.chars[j] > '\u17d3') && this.chars[j] != '\u17dd') {
                                break;
                            }
                            ++n3;
                        }
                    }
                    if (n3 > 1) {
                        array[i] = fontMetrics.charsWidth(this.chars, i, n3);
                        for (int k = i + 1; k < i + n3; ++k) {
                            array[k] = 0;
                        }
                        i += n3 - 1;
                    }
                    else {
                        array[i] = fontMetrics.charWidth(this.chars[i]);
                    }
                }
                else if (!b) {
                    b = false;
                    array[i] = fontMetrics.charWidth(this.chars[i]);
                }
            }
            else {
                array[i] = fontMetrics.charWidth(this.chars[i]);
                // the AM vowel is added to the width of the preceding character
                if (i - 1 >= 0 && (this.chars[i] == '\u0eb3' || this.chars[i] == '\u0e33')) {
                    array[i - 1] += array[i];
                    array[i] = 0;
                }
            }
        }
    }
    
    /**
     * Same measuring as measureCharWidths, but over the inclusive range n..n2, so that layout can
     * measure each fallback-font run with that font's metrics. A cluster never extends past n2, so
     * a run boundary also ends a cluster.
     */
    public final void measureCharWidthsRange(final FontMetrics fontMetrics, final int[] array, final int n, final int n2) {
        boolean b = false;
        int n3 = 0;
        for (int i = n; i <= n2; ++i) {
            if (this.chars[i] >= '\u0600' && this.chars[i] <= '\u06ff') {
                this.complexScript = true;
            }
            if (this.chars[i] == '\n') {
                array[i] = 0;
            }
            else if (this.chars[i] == '\t') {
                array[i] = fontMetrics.charWidth(' ');
            }
            else if (this.chars[i] >= '\u1780' && this.chars[i] <= '\u17ff') {
                int n4 = 1;
                if ((this.chars[i] < '\u17b6' || this.chars[i] > '\u17d3') && this.chars[i] != '\u17dd') {
                    b = true;
                    for (int j = i + 1; j <= n2; ++j) {
                        if (this.chars[j] == '\u17d2') {
                            if (j + 1 <= n2) {
                                ++n4;
                                ++j;
                            }
                            ++n4;
                        }
                        else {
                            if ((this.chars[j] < '\u17b6' || this.chars[j] > '\u17d3') && this.chars[j] != '\u17dd') {
                                break;
                            }
                            ++n4;
                        }
                    }
                    if (n4 > 1) {
                        array[i] = fontMetrics.charsWidth(this.chars, i, n4);
                        for (int k = i + 1; k < i + n4; ++k) {
                            array[k] = 0;
                        }
                        i += n4 - 1;
                    }
                    else {
                        array[i] = fontMetrics.charWidth(this.chars[i]);
                    }
                }
                else if (!b) {
                    b = false;
                    array[i] = fontMetrics.charWidth(this.chars[i]);
                }
            }
            else {
                array[i] = fontMetrics.charWidth(this.chars[i]);
                // Only U+0EB3 is folded here; the check allows i - 1 below n, so one at the start
                // of the range adds its width to the last character of the preceding run.
                if (i - 1 >= 0 && this.chars[i] == '\u0eb3') {
                    array[i - 1] += array[i];
                    array[i] = 0;
                }
            }
        }
    }
    
    @Override
    public final boolean prepareFont(Graphics graphics, String s, final int n, final int n2) {
        if (graphics == null) {
            graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        }
        graphics.setFont(new Font(s, n, n2));
        return this.prepare(graphics, n2);
    }
    
    @Override
    public final boolean prepare(final Graphics graphics, final double n) {
        return this.layout(graphics, n, null);
    }
    
    @Override
    public final boolean layout(final Graphics graphics, final double n, final int[] array) {
        final Font font = graphics.getFont();
        // With a fallback provider, each character the base font cannot display is mapped to its
        // fallback font's position in fontNames. For example base font B and one unsupported
        // character whose fallback is F give fontNames [B, F], index 1 for that character and 0
        // for the rest.
        if (this.fallbackFonts != null) {
            // index into fontNames of the font used for each character; 0 is the base font
            this.fontIndices = new int[this.charCount];
            (this.fontNames = new ArrayList()).add(font.getFontName());
            String substring = "";
            int n2 = 0;
            for (int i = 0; i < this.charCount; ++i) {
                if (this.fallbackFonts.canDisplay(font, this.chars[i])) {
                    this.fontIndices[i] = 0;
                }
                else {
                    this.hasFallbackRuns = true;
                    final String fontName = this.fallbackFonts.getFallbackFontName(this.chars[i]);
                    // Without a fallback name the character keeps the base font, but
                    // hasFallbackRuns is already set, so run-based measuring is still used.
                    if (fontName == null || "".equals(fontName)) {
                        this.fontIndices[i] = 0;
                    }
                    else {
                        final int index = this.fontNames.indexOf(fontName);
                        if (index < 0) {
                            this.fontNames.add(fontName);
                            this.fontIndices[i] = this.fontNames.size() - 1;
                        }
                        else {
                            this.fontIndices[i] = index;
                        }
                    }
                }
            }
        }
        // hasFallbackRuns is never cleared in this class, so once one layout call sees an
        // unsupported character, later calls on this instance also take the measured path.
        if (array != null && !this.hasFallbackRuns) {
            // array values are at referenceSize and are scaled by n / referenceSize. For example
            // {36, 72, 60, 12} at n 12 give lineHeight 12, ascent 10, descent 2, advance 6 for
            // tabs and characters up to U+0080, and 12 for all others. This path applies neither
            // widthPercent, letterSpacing nor the underline and strikethrough adjustments.
            this.lineHeight = (int)((array[2] + array[3]) * n / this.referenceSize);
            this.ascent = array[2] * n / this.referenceSize;
            this.descent = array[3] * n / this.referenceSize;
            this.lineSpacing = this.lineHeight + this.leading;
            this.maxWidth = Math.max(this.indent, this.lineHeight);
            final double n2 = array[0] * n / this.referenceSize;
            final double n3 = array[1] * n / this.referenceSize;
            for (int j = 0; j < this.charCount; ++j) {
                if (this.chars[j] == '\t' || this.chars[j] <= '\u0080') {
                    this.advances[j] = n2;
                }
                else {
                    this.advances[j] = n3;
                }
            }
            return true;
        }
        // A single static off-screen Graphics supplies FontMetrics for all instances; it is
        // created on first use.
        if (TextBlockRenderer.measureGraphics == null) {
            TextBlockRenderer.measureGraphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).getGraphics();
        }
        String substring2 = "";
        int n4 = 0;
        int n5;
        // A bold font whose upper-cased name is not in BoldExclusions.NAMES is measured with
        // plain-style metrics; listed fonts keep their own style. The style is part of the cache
        // key, so plain and bold metrics for one font are cached apart.
        if (font.isBold() && this.allowsSyntheticBold(font.getName())) {
            n5 = Font.PLAIN;
        }
        else {
            n5 = font.getStyle();
        }
        final String string = font.getFontName() + "-" + n5;
        FontMetrics fontMetrics;
        // Metrics are cached by font name and style at referenceSize, independent of the requested
        // size n, so one entry serves every size.
        if ((fontMetrics = (FontMetrics)TextBlockRenderer.fontMetricsCache.get(string)) == null) {
            final Font font2 = new Font(font.getFontName(), n5, this.referenceSize);
            fontMetrics = TextBlockRenderer.measureGraphics.getFontMetrics(font2);
            TextBlockRenderer.fontMetricsCache.put(string, fontMetrics);
        }
        final int[] array2 = new int[this.charCount];
        // Characters are measured run by run: whenever the font index changes, the run before it
        // is measured with that run's font. For example indices 0, 0, 1, 1, 0 measure 0..1 with
        // the base metrics, 2..3 with font 1, and 4..4 after the loop. If the first character
        // already uses a fallback font, the first range is empty and measures nothing.
        if (this.hasFallbackRuns) {
            int n6 = 0;
            int n7 = 0;
            String substring3 = null;
            for (int k = 0; k < this.charCount; ++k) {
                if (n6 != this.fontIndices[k]) {
                    if (n6 == 0) {
                        this.measureCharWidthsRange(fontMetrics, array2, n7, k - 1);
                    }
                    else {
                        final String string2 = this.fontNames.get(n6) + "-" + n5;
                        FontMetrics fontMetrics2;
                        if ((fontMetrics2 = (FontMetrics)TextBlockRenderer.fontMetricsCache.get(string2)) == null) {
                            final Font font3 = new Font(this.fontNames.get(n6).toString(), n5, this.referenceSize);
                            fontMetrics2 = TextBlockRenderer.measureGraphics.getFontMetrics(font3);
                            TextBlockRenderer.fontMetricsCache.put(string2, fontMetrics2);
                        }
                        this.measureCharWidthsRange(fontMetrics2, array2, n7, k - 1);
                    }
                    n7 = k;
                    n6 = this.fontIndices[k];
                }
            }
            // The last run is not closed inside the loop, so it is measured here.
            if (n7 < this.charCount) {
                if (n6 == 0) {
                    this.measureCharWidthsRange(fontMetrics, array2, n7, this.charCount - 1);
                }
                else {
                    final String string3 = this.fontNames.get(n6) + "-" + n5;
                    FontMetrics fontMetrics3;
                    if ((fontMetrics3 = (FontMetrics)TextBlockRenderer.fontMetricsCache.get(string3)) == null) {
                        final Font font4 = new Font(this.fontNames.get(n6).toString(), n5, this.referenceSize);
                        fontMetrics3 = TextBlockRenderer.measureGraphics.getFontMetrics(font4);
                        TextBlockRenderer.fontMetricsCache.put(string3, fontMetrics3);
                    }
                    this.measureCharWidthsRange(fontMetrics3, array2, n7, this.charCount - 1);
                }
            }
        }
        else {
            this.measureCharWidths(fontMetrics, array2);
        }
        // Line metrics are the reference-size ascent and descent scaled to n; lineHeight is
        // truncated to whole units before the decoration adjustment.
        this.lineHeight = (int)((fontMetrics.getAscent() + fontMetrics.getDescent()) * n / this.referenceSize);
        this.ascent = fontMetrics.getAscent() * n / this.referenceSize;
        this.descent = fontMetrics.getDescent() * n / this.referenceSize;
        // Decorated text is also drawn with a half-size font in drawInRectangle. Here the ascent
        // is halved for underline or raised by half for strikethrough, underline taking precedence
        // when both are set, and lineHeight grows by a quarter, for example 16 becomes 20.
        if (this.underline || this.strikethrough) {
            this.lineSpacing += this.lineHeight / 4.0;
            if (this.underline) {
                this.ascent /= 2.0;
            }
            else if (this.strikethrough) {
                this.ascent += this.ascent / 2.0;
            }
            this.lineHeight += this.lineHeight / 4.0;
        }
        // maxWidth, the larger of indent and lineHeight, is each line's vertical extent when lines
        // are fitted and when text is centered in drawSegmentInternal; lineSpacing adds leading to
        // it. With lineHeight 20, indent 0 and leading 2, lines are 22 apart.
        this.maxWidth = Math.max(this.indent, this.lineHeight);
        this.lineSpacing = this.maxWidth + this.leading;
        double n8 = 1.0;
        if (this.widthPercent != 100) {
            n8 = this.widthPercent / 100.0;
        }
        // Each advance is scaled from referenceSize to n, halved for decorated text to match the
        // half-size drawing font, multiplied by widthPercent / 100 and increased by letterSpacing.
        // For example width 40 at referenceSize 72 and n 18 gives 10; with widthPercent 80 it
        // becomes 8, and letterSpacing 1 makes it 9.
        for (int l = 0; l < this.charCount; ++l) {
            this.advances[l] = array2[l] * n / this.referenceSize;
            if (this.underline || this.strikethrough) {
                this.advances[l] /= 2.0;
            }
            this.advances[l] = this.advances[l] * n8 + this.letterSpacing;
        }
        return true;
    }
    
    @Override
    public final double[] getAdvances() {
        return this.advances;
    }
    
    @Override
    public final int getOverflowIndex() {
        return this.overflowIndex;
    }
    
    /**
     * Writes the width of characters n up to but not including n2 into array[0] and maxWidth into
     * array[1]; array needs at least two entries, and n equal to n2 gives width 0.
     */
    public final boolean measureRange(final int n, final int n2, final double[] array) {
        double n3 = 0.0;
        for (int i = n; i < n2; ++i) {
            n3 += this.advances[i];
        }
        final double maxWidth = this.maxWidth;
        array[0] = n3;
        array[1] = maxWidth;
        return true;
    }
    
    /**
     * Measures the substring with fontMetrics instead of the stored advances, then scales from
     * referenceSize to size n3, so fontMetrics must be at referenceSize for the result to match
     * layout. For example stringWidth 144 at n3 10 gives 20.
     */
    public final boolean measureRangeWithMetrics(final int n, final int n2, final double[] array, final int n3, final FontMetrics fontMetrics) {
        final double stringWidth = fontMetrics.stringWidth(new String(this.chars, n, n2 - n)) * n3 / this.referenceSize;
        final double maxWidth = this.maxWidth;
        array[0] = stringWidth;
        array[1] = maxWidth;
        return true;
    }
    
    public final void adjustAdvance(final int start, final int tabIndex) {
        double widthBefore = 0.0;
        for (int i = start; i < tabIndex; ++i) {
            widthBefore += this.advances[i];
        }
        // tab stops every eight tab widths
        final double stopSpacing = this.advances[tabIndex] * 8.0;
        // Worked example: with a 5-wide tab, stops fall every 40. With 57 units before the tab, stopsBefore
        // = 1 and the tab becomes 80 - 57 = 23. Exactly 40 before the tab gives a full 40, not 0.
        // The advance at tabIndex must still be the single-space width, so call this once per tab.
        final int stopsBefore = (int)(widthBefore / stopSpacing);
        if (widthBefore / stopSpacing - stopsBefore == 0.0) {
            this.advances[tabIndex] = stopSpacing;
        }
        else {
            this.advances[tabIndex] = (stopsBefore + 1) * stopSpacing - widthBefore;
        }
    }
    
    final void setAdvance(final int n, final double n2) {
        this.advances[n] = n2;
    }
    
    /**
     * Draws one line without per-cluster drawing on the device path; the rotated orientations call
     * it with unscaled positions and scalePosition true.
     */
    private final boolean drawSegment(final Graphics graphics, final double x, final double y, final int start, final int end, final boolean strikeLine, final boolean underlineLine, final double scale, final boolean scalePosition) {
        return this.drawSegmentInternal(graphics, x, y, start, end, strikeLine, underlineLine, scale, scalePosition, false);
    }
    
    /**
     * start..end is the character range with an exclusive end. scalePosition rounds the position
     * through the scale, and byCluster draws cluster by cluster on the device path.
     */
    private final boolean drawSegmentInternal(final Graphics graphics, final double x, final double y, final int start, int end, final boolean strikeLine, final boolean underlineLine, final double scale, final boolean scalePosition, final boolean byCluster) {
        // Positions are in unscaled units; with scalePosition they are multiplied by scale and
        // rounded, for example x 10.4 at scale 1.5 gives 16.
        int startX = (int)x;
        int startY = (int)y;
        if (scalePosition) {
            startX = (int)(x * scale + 0.5);
            startY = (int)(y * scale + 0.5);
        }
        // lastRounded, advanceSum and offset give cumulative rounding: each cluster's pixel offset
        // is the rounded total of all scaled advances before it, so rounding error does not build
        // up. For example three advances of 0.4 give totals 0.4, 0.8 and 1.2, rounded 0, 1 and 1,
        // so the following characters start at 0, 1 and 1 rather than 0, 0 and 0 if each advance
        // were rounded alone.
        int lastRounded = 0;
        double advanceSum = 0.0;
        int offset = 0;
        // When indent makes maxWidth taller than lineHeight, the text is centered in that extent;
        // for example maxWidth 20 and lineHeight 12 move it down 4 at scale 1.
        if (this.maxWidth > this.lineHeight) {
            startY += (this.maxWidth - this.lineHeight) / 2.0 * scale;
        }
        // x shift for orientation-2 glyphs: the rounded difference of lineHeight and ascent,
        // scaled; for example 12 - 9.6 rounds to 2.
        final double rotatedXOffset = Math.round(this.lineHeight - this.ascent) * scale;
        // complexScript text is shaped as one TextLayout per line, so glyph joining and
        // bidirectional order come from the font engine; positions on this path do not depend on
        // orientation.
        if (this.complexScript) {
            // trailing line breaks are not drawn
            while (end - 1 >= 0 && end > start && (this.chars[end - 1] == '\r' || this.chars[end - 1] == '\n')) {
                --end;
            }
            // a blank line has nothing to shape or draw
            if (end == start) {
                return true;
            }
            final Graphics2D graphics2D = (Graphics2D)graphics;
            final String lineText = new String(this.chars, start, end - start);
            final TextLayout textLayout = new TextLayout(lineText, graphics2D.getFont(), graphics2D.getFontRenderContext());
            // The background is as wide as the shaped line's bounds and (ascent + 2) * scale tall,
            // starting at the line top.
            if (!this.noBackground && this.backgroundColor != null) {
                final Color color = graphics.getColor();
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(startX, startY, (int)textLayout.getBounds().getWidth(), (int)((this.ascent + 2.0) * scale));
                graphics.setColor(color);
            }
            textLayout.draw(graphics2D, startX, (float)(startY + this.ascent * scale));
            // Strike and underline positions come from the truncated ascent: the strike at ascent
            // + 2 and the underline at half the ascent + 2 below the line top, both scaled.
            if (strikeLine) {
                this.drawStrikeLine(graphics, startX, (int)(startY + ((int)this.ascent + 2) * scale), (int)(startX + textLayout.getBounds().getWidth()), (int)(startY + ((int)this.ascent + 2) * scale), scale);
            }
            if (underlineLine) {
                this.drawUnderlineLine(graphics, startX, (int)(startY + ((int)this.ascent / 2 + 2) * scale), (int)(startX + textLayout.getBounds().getWidth()), (int)(startY + ((int)this.ascent / 2 + 2) * scale), scale);
            }
        }
        else {
            // A cluster is a character plus the following zero-advance characters, stopping at
            // newline, tab and carriage return. The background pass walks clusters as the drawing
            // passes do, so its final offset equals the rounded total of the line's scaled
            // advances.
            if (!this.noBackground && this.backgroundColor != null) {
                final Color color2 = graphics.getColor();
                graphics.setColor(this.backgroundColor);
                int clusterLength;
                for (int i = start; i < end; i += clusterLength - 1, ++i) {
                    clusterLength = 1;
                    if (this.chars[i] != '\n' && this.chars[i] != '\t' && this.chars[i] != '\r') {
                        // characters without advance belong to the preceding cluster
                        for (int j = i + 1; j < end && this.advances[j] == 0.0 && this.chars[j] != '\n' && this.chars[j] != '\t' && this.chars[j] != '\r'; ++j) {
                            ++clusterLength;
                        }
                    }
                    for (int j = 0; j < clusterLength; ++j) {
                        advanceSum += this.advances[i + j] * scale;
                    }
                    final int rounded = (int)(advanceSum + 0.5);
                    offset += rounded - lastRounded;
                    lastRounded = rounded;
                }
                // Orientation 0 fills to the right of the anchor, 3 to the left and above it, 2
                // downward and 4 upward, and offset + 1 extends the fill one pixel past the text
                // in most cases.
                switch (this.orientation) {
                    case 0: {
                        graphics.fillRect(startX, startY, offset + 1, (int)((this.ascent + 2.0) * scale));
                        break;
                    }
                    case 2: {
                        graphics.fillRect((int)(startX - 1.0 * scale), startY, (int)((this.ascent + 2.0) * scale), offset + 1);
                        break;
                    }
                    case 3: {
                        graphics.fillRect(startX - offset - 1, (int)(startY - (this.ascent + 2.0) * scale), offset, (int)((this.ascent + 2.0) * scale));
                        break;
                    }
                    case 4: {
                        // For orientation 4 the background starts just right of the anchor on a
                        // plain Graphics, but ascent - 1 to the left of it on ExtendedGraphics or
                        // Graphics2DWrapper.
                        if (!(graphics instanceof ExtendedGraphics) && !(graphics instanceof Graphics2DWrapper)) {
                            graphics.fillRect((int)(startX + 1.0 * scale + 1.0), startY - offset - 1, (int)((this.ascent + 2.0) * scale), offset + 1);
                            break;
                        }
                        graphics.fillRect((int)(startX - (this.ascent - 1.0) * scale), startY - offset - 1, (int)((this.ascent + 2.0) * scale), offset + 1);
                        break;
                    }
                }
                // The counters are reset so that the text pass starts again at offset 0.
                lastRounded = 0;
                advanceSum = 0.0;
                offset = 0;
                graphics.setColor(color2);
            }
            // On a plain Graphics each cluster is drawn by itself at its rounded offset, so
            // positions follow the stored advances instead of the font's own spacing. Newlines,
            // tabs and carriage returns are not drawn, but their advances still move the offset,
            // which is how tab widths take effect.
            if (!(graphics instanceof ExtendedGraphics) && !(graphics instanceof Graphics2DWrapper)) {
                int clusterLength;
                for (int k = start; k < end; k += clusterLength - 1, ++k) {
                    clusterLength = 1;
                    if (this.chars[k] != '\n' && this.chars[k] != '\t' && this.chars[k] != '\r') {
                        for (int l = k + 1; l < end && this.advances[l] == 0.0 && this.chars[l] != '\n' && this.chars[l] != '\t' && this.chars[l] != '\r'; ++l) {
                            ++clusterLength;
                        }
                        switch (this.orientation) {
                            case 0: {
                                graphics.drawString(new String(this.chars, k, clusterLength), startX + offset, (int)(startY + this.ascent * scale));
                                break;
                            }
                            case 2: {
                                graphics.drawString(new String(this.chars, k, clusterLength), (int)(startX + rotatedXOffset), startY + offset);
                                break;
                            }
                            case 3: {
                                graphics.drawString(new String(this.chars, k, clusterLength), startX - offset, (int)(startY - this.ascent * scale));
                                break;
                            }
                            case 4: {
                                graphics.drawString(new String(this.chars, k, clusterLength), startX, startY - offset);
                                break;
                            }
                        }
                    }
                    for (int l = 0; l < clusterLength; ++l) {
                        advanceSum += this.advances[k + l] * scale;
                    }
                    final int rounded = (int)(advanceSum + 0.5);
                    offset += rounded - lastRounded;
                    lastRounded = rounded;
                }
            }
            else {
                // Device targets: trailing line breaks are dropped, and deviceAscent is read from
                // the target's own metrics for the current font, which drawInRectangle has already
                // set to the drawing font.
                while (end - 1 >= 0 && end > start && (this.chars[end - 1] == '\r' || this.chars[end - 1] == '\n')) {
                    --end;
                }
                int deviceAscent;
                if (graphics instanceof Graphics2DWrapper) {
                    deviceAscent = ((Graphics2DWrapper)graphics).getFontMetrics(graphics.getFont()).getAscent();
                }
                else {
                    deviceAscent = ((ExtendedGraphics)graphics).getFontMetrics(graphics.getFont()).getAscent();
                }
                int partStart = start;
                // byCluster, set for justify or distribute, draws cluster by cluster so that
                // positions follow the stored advances even where they differ from the font's
                // natural widths; orientation 4 here anchors lineHeight * scale right of startX.
                if (byCluster) {
                    int clusterLength;
                    for (int i = start; i < end; i += clusterLength - 1, ++i) {
                        clusterLength = 1;
                        if (this.chars[i] != '\n' && this.chars[i] != '\t' && this.chars[i] != '\r') {
                            for (int j = i + 1; j < end && this.advances[j] == 0.0 && this.chars[j] != '\n' && this.chars[j] != '\t' && this.chars[j] != '\r'; ++j) {
                                ++clusterLength;
                            }
                            switch (this.orientation) {
                                case 0: {
                                    graphics.drawString(new String(this.chars, i, clusterLength), startX + offset, (int)(startY + this.ascent * scale));
                                    break;
                                }
                                case 2: {
                                    graphics.drawString(new String(this.chars, i, clusterLength), (int)(startX + rotatedXOffset), startY + offset);
                                    break;
                                }
                                case 3: {
                                    graphics.drawString(new String(this.chars, i, clusterLength), startX - offset, (int)(startY - this.ascent * scale));
                                    break;
                                }
                                case 4: {
                                    graphics.drawString(new String(this.chars, i, clusterLength), (int)(startX + this.lineHeight * scale), startY - offset);
                                    break;
                                }
                            }
                        }
                        for (int j = 0; j < clusterLength; ++j) {
                            advanceSum += this.advances[i + j] * scale;
                        }
                        final int rounded = (int)(advanceSum + 0.5);
                        offset += rounded - lastRounded;
                        lastRounded = rounded;
                    }
                }
                else {
                    // tabs and carriage returns split the line into separately drawn parts
                    int partEnd;
                    for (partEnd = start; partEnd < end; ++partEnd) {
                        if (this.chars[partEnd] == '\t' || this.chars[partEnd] == '\r') {
                            int nextPart;
                            // nextPart skips a whole run of newlines, tabs and carriage returns,
                            // so consecutive separators end only one part. For example "a\t\tb"
                            // draws "a" and "b" with both tab advances between them.
                            for (nextPart = partEnd + 1; nextPart < end && (this.chars[nextPart] == '\n' || this.chars[nextPart] == '\t' || this.chars[nextPart] == '\r'); ++nextPart) {}
                            final String part = new String(this.chars, partStart, partEnd - partStart);
                            // Graphics2DWrapper gets the scaled startX and the layout ascent,
                            // while ExtendedGraphics gets the unscaled x and deviceAscent.
                            if (graphics instanceof Graphics2DWrapper) {
                                ((Graphics2DWrapper)graphics).drawString(part, (float)startX + offset, (float)(startY + this.ascent * scale));
                            }
                            else if (this.hasFallbackRuns) {
                                final Font font = graphics.getFont();
                                final int size = font.getSize();
                                final int style = font.getStyle();
                                int runFont = 0;
                                int runStart = partStart;
                                for (int i = partStart; i < partEnd; ++i) {
                                    if (runFont != this.fontIndices[i]) {
                                        graphics.setFont(new Font(this.fontNames.get(runFont).toString(), style, size));
                                        final String run = new String(this.chars, runStart, i - runStart);
                                        ((ExtendedGraphics)graphics).drawString(run, (float)x + offset, (float)(startY + deviceAscent * scale));
                                        for (int j = runStart; j < i; ++j) {
                                            advanceSum += this.advances[j] * scale;
                                        }
                                        final int rounded = (int)(advanceSum + 0.5);
                                        offset += rounded - lastRounded;
                                        lastRounded = rounded;
                                        runStart = i;
                                        runFont = this.fontIndices[i];
                                    }
                                }
                                if (runStart < partEnd) {
                                    graphics.setFont(new Font(this.fontNames.get(runFont).toString(), style, size));
                                    final String run = new String(this.chars, runStart, partEnd - runStart);
                                    ((ExtendedGraphics)graphics).drawString(run, (float)x + offset, (float)(startY + deviceAscent * scale));
                                }
                                // The earlier runs of this part are already added to advanceSum,
                                // so partStart moves to the last run's start and only that run and
                                // the separators are added below; otherwise their widths would
                                // count twice.
                                partStart = runStart;
                            }
                            else {
                                ((ExtendedGraphics)graphics).drawString(part, (float)x + offset, (float)(startY + deviceAscent * scale));
                            }
                            for (int j = partStart; j < nextPart; ++j) {
                                advanceSum += this.advances[j] * scale;
                            }
                            final int rounded = (int)(advanceSum + 0.5);
                            offset += rounded - lastRounded;
                            lastRounded = rounded;
                            partStart = nextPart;
                            // partEnd is set one before nextPart because the loop's ++partEnd then
                            // lands on the next part's first character.
                            partEnd = nextPart - 1;
                        }
                    }
                    // After the loop partEnd equals end, so this draws the text after the last
                    // separator, or the whole line when there was none.
                    final String lastPart = new String(this.chars, partStart, partEnd - partStart);
                    if (graphics instanceof Graphics2DWrapper) {
                        ((Graphics2DWrapper)graphics).drawString(lastPart, (float)startX + offset, (float)(startY + this.ascent * scale));
                    }
                    else if (this.hasFallbackRuns) {
                        final Font font2 = graphics.getFont();
                        final int size2 = font2.getSize();
                        final int style2 = font2.getStyle();
                        int runFont = 0;
                        int runStart = partStart;
                        for (int i = partStart; i < partEnd; ++i) {
                            if (runFont != this.fontIndices[i]) {
                                graphics.setFont(new Font(this.fontNames.get(runFont).toString(), style2, size2));
                                final String run = new String(this.chars, runStart, i - runStart);
                                ((ExtendedGraphics)graphics).drawString(run, (float)x + offset, (float)(startY + deviceAscent * scale));
                                for (int j = runStart; j < i; ++j) {
                                    advanceSum += this.advances[j] * scale;
                                }
                                final int rounded = (int)(advanceSum + 0.5);
                                offset += rounded - lastRounded;
                                lastRounded = rounded;
                                runStart = i;
                                runFont = this.fontIndices[i];
                            }
                        }
                        if (runStart < partEnd) {
                            graphics.setFont(new Font(this.fontNames.get(runFont).toString(), style2, size2));
                            final String run = new String(this.chars, runStart, partEnd - runStart);
                            ((ExtendedGraphics)graphics).drawString(run, (float)x + offset, (float)(startY + deviceAscent * scale));
                        }
                        partStart = runStart;
                    }
                    else {
                        final float textX = (float)x + offset;
                        double baseline;
                        // In layout, the ascent was halved for underline or raised for
                        // strikethrough, while deviceAscent comes from the halved device font. The baseline
                        // is therefore moved to match the scaled text.
                        if (this.underline) {
                            // For example ascent 6 and deviceAscent 4 at scale 1 put the
                            // underlined baseline at startY + 7.
                            baseline = startY + (this.ascent + (this.ascent - deviceAscent) / 2.0) * scale;
                        }
                        else if (this.strikethrough) {
                            baseline = startY + (this.ascent - deviceAscent / 2.0) * scale;
                        }
                        else {
                            baseline = startY + deviceAscent * scale;
                        }
                        ((ExtendedGraphics)graphics).drawString(lastPart, textX, (float)baseline);
                    }
                    // The final offset is the rounded total of all scaled advances in the line,
                    // and it sets the length of the strike and underline lines.
                    for (int j = partStart; j < end; ++j) {
                        advanceSum += this.advances[j] * scale;
                    }
                    offset = (int)(advanceSum + 0.5);
                }
            }
            // Strike and underline lines span offset in the direction of the orientation; for 2
            // and 4 they run vertically.
            if (strikeLine) {
                switch (this.orientation) {
                    case 0: {
                        this.drawStrikeLine(graphics, startX, (int)(startY + (this.ascent + 2.0) * scale), startX + offset, (int)(startY + (this.ascent + 2.0) * scale), scale);
                        break;
                    }
                    case 3: {
                        this.drawStrikeLine(graphics, startX, (int)(startY - (this.ascent + 2.0) * scale), startX - offset, (int)(startY - (this.ascent + 2.0) * scale), scale);
                        break;
                    }
                    case 2: {
                        this.drawStrikeLine(graphics, (int)(startX - 1.0 * scale), startY + 2, (int)(startX - 1.0 * scale), startY + offset, scale);
                        break;
                    }
                    case 4: {
                        this.drawStrikeLine(graphics, (int)(startX + 1.0 * scale), startY, (int)(startX + 1.0 * scale), startY - offset, scale);
                        break;
                    }
                }
            }
            if (underlineLine) {
                switch (this.orientation) {
                    case 0: {
                        this.drawUnderlineLine(graphics, startX, (int)(startY + ((int)this.ascent / 2 + 1) * scale), startX + offset, (int)(startY + ((int)this.ascent / 2 + 1) * scale), scale);
                        break;
                    }
                    case 3: {
                        this.drawUnderlineLine(graphics, startX, (int)(startY - ((int)this.ascent / 2 + 1) * scale), startX - offset, (int)(startY - ((int)this.ascent / 2 + 1) * scale), scale);
                        break;
                    }
                    case 2: {
                        this.drawUnderlineLine(graphics, (int)(startX + (int)this.ascent / 2 * scale - 1.0 * scale), startY + 2, (int)(startX + (int)this.ascent / 2 * scale - 1.0 * scale), startY + offset, scale);
                        break;
                    }
                    case 4: {
                        this.drawUnderlineLine(graphics, (int)(startX - (int)this.lineHeight / 2 * scale + 1.0 * scale), startY, (int)(startX - (int)this.lineHeight / 2 * scale + 1.0 * scale), startY - offset, scale);
                        break;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Draws characters start..end inclusive as one top-to-bottom column for orientation 1; x and y
     * are unscaled and are scaled and rounded here. CJK characters take lineHeight of height each
     * and other characters their advance, with the same cumulative rounding as
     * drawSegmentInternal.
     */
    private final boolean drawColumn(final Graphics graphics, final int x, final double y, final int start, final int end, final boolean strikeLine, final boolean underlineLine, final double scale) {
        final int startX = (int)(x * scale + 0.5);
        final int startY = (int)(y * scale + 0.5);
        int lastRounded = 0;
        double advanceSum = 0.0;
        int offset = 0;
        int rounded = 0;
        double step = 0.0;
        final Font font = graphics.getFont();
        Font derivedFont = null;
        // x shift for rotated glyphs; unlike drawSegmentInternal, it is scaled where it is used.
        final double rotatedXOffset = Math.round(this.lineHeight - this.ascent);
        // The background height is computed in a first pass with the same steps as the drawing
        // pass, then the counters are reset for drawing.
        if (!this.noBackground && this.backgroundColor != null) {
            for (int i = start; i <= end; ++i) {
                if (this.chars[i] != '\n' && this.chars[i] != '\t' && this.chars[i] != '\r') {
                    if (this.isCjk(this.chars[i])) {
                        step = this.lineHeight;
                    }
                    else {
                        step = this.advances[i];
                    }
                }
                if (this.chars[i] == '\t') {
                    step = this.advances[i];
                }
                advanceSum += step * scale;
                rounded = (int)(advanceSum + 0.5);
                offset += rounded - lastRounded;
                lastRounded = rounded;
            }
            final Color color = graphics.getColor();
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(startX, startY, (int)(this.lineHeight * scale), offset);
            graphics.setColor(color);
            lastRounded = 0;
            advanceSum = 0.0;
            offset = 0;
        }
        // CJK characters stay upright, all others are drawn rotated by 90 degrees
        boolean rotatedFontSet = false;
        for (int j = start; j <= end; ++j) {
            if (this.chars[j] != '\n' && this.chars[j] != '\t' && this.chars[j] != '\r') {
                if (this.isCjk(this.chars[j])) {
                    if (rotatedFontSet) {
                        graphics.setFont(font);
                    }
                    graphics.drawString(new String(this.chars, j, 1), startX, (int)(startY + this.ascent * scale) + offset);
                    step = this.lineHeight;
                    rotatedFontSet = false;
                }
                else {
                    // The rotated font is derived once per call, and setFont runs only when
                    // switching between upright and rotated characters, tracked by rotatedFontSet.
                    if (derivedFont == null) {
                        final AffineTransform affineTransform = new AffineTransform();
                        affineTransform.rotate(Math.toRadians(90.0), 0.0, 0.0);
                        derivedFont = font.deriveFont(affineTransform);
                    }
                    if (!rotatedFontSet) {
                        graphics.setFont(derivedFont);
                    }
                    // Spaces are not drawn but still advance the column, so verticalAlignment 3
                    // can spread gaps by changing their advances.
                    if (this.chars[j] != ' ') {
                        graphics.drawString(new String(this.chars, j, 1), (int)(startX + rotatedXOffset * scale), startY + offset);
                    }
                    step = this.advances[j];
                    rotatedFontSet = true;
                }
            }
            if (this.chars[j] == '\t') {
                step = this.advances[j];
            }
            advanceSum += step * scale;
            rounded = (int)(advanceSum + 0.5);
            offset += rounded - lastRounded;
            lastRounded = rounded;
        }
        if (strikeLine) {
            this.drawStrikeLine(graphics, startX, startY + 2, startX, startY + offset, scale);
        }
        if (underlineLine) {
            // The underline runs down the middle of the column, lineHeight / 2 right of its left
            // edge; for example lineHeight 12 at scale 2 puts it 12 to the right.
            this.drawUnderlineLine(graphics, (int)(startX + this.lineHeight / 2.0 * scale), startY + 2, (int)(startX + this.lineHeight / 2.0 * scale), startY + offset, scale);
        }
        // The caller's font is restored whether or not the rotated font was set.
        graphics.setFont(font);
        return true;
    }
    
    /**
     * True for characters in the Hangul syllable and jamo blocks, Hiragana and Katakana, the CJK
     * ideograph blocks and several CJK symbol and compatibility blocks. In column layout these are
     * drawn upright and each takes lineHeight of vertical space; everything else is rotated and
     * uses its advance.
     */
    private boolean isCjk(final char c) {
        return (c >= '\uac00' && c <= '\ud7af') || (c >= '\u3130' && c <= '\u318f') || (c >= '\u2e80' && c <= '\u2eff') || (c >= '\u3000' && c <= '\u303f') || (c >= '\u31c0' && c <= '\u31ef') || (c >= '\u3200' && c <= '\u32ff') || (c >= '\u3300' && c <= '\u33ff') || (c >= '\u3400' && c <= '\u4dbf') || (c >= '\u4e00' && c <= '\u9fbf') || (c >= '\uf900' && c <= '\ufaff') || (c >= '\ufe30' && c <= '\ufe4f') || (c >= '\u3040' && c <= '\u309f') || (c >= '\u30a0' && c <= '\u30ff');
    }
    
    @Override
    public final void drawClipped(final Graphics graphics, final Rectangle rectangle, final int n, final int n2, final boolean b, final boolean b2, final double n3, final boolean b3, final boolean b4) {
        this.drawInRectangle(graphics, rectangle, n, n2, b, b2, n3, b3, b4, false);
    }
    
    @Override
    public final void drawInRectangle(final Graphics graphics, final Rectangle rectangle, final int alignment, final int verticalAlignment, final boolean strikeLine, final boolean underlineLine, final double scale, final boolean scalePosition, final boolean b4, final boolean allowOverflow) {
        final Font font = graphics.getFont();
        // A font of size 0 or less draws nothing.
        if (font.getSize() <= 0) {
            return;
        }
        Font drawFont = null;
        // The drawing font is the current font scaled by the scale and halved for decorated text. For
        // example, size 12 at scale 1.5 gives 18, or 9 when underlined. An ExtendedGraphics keeps its
        // size unless decorated.
        if (!(graphics instanceof ExtendedGraphics)) {
            if (this.complexScript) {
                int size = (int)(font.getSize() * scale);
                if (this.underline || this.strikethrough) {
                    size = (int)(size / 2.0);
                }
                drawFont = new Font(font.getName(), font.getStyle(), size);
            }
            else if (graphics instanceof Graphics2DWrapper) {
                double units = UnitConverter.toUnitsExact(font.getSize());
                if (this.underline || this.strikethrough) {
                    units /= 2.0;
                }
                drawFont = font.deriveFont((float)UnitConverter.toUnits(units * scale));
            }
            else {
                int units = UnitConverter.toUnits(font.getSize());
                if (this.underline || this.strikethrough) {
                    units = (int)(units / 2.0);
                }
                final int scaledUnits = (int)(units * scale + 0.5);
                drawFont = font.deriveFont((float)UnitConverter.fromUnits(scaledUnits));
            }
        }
        else if (this.underline || this.strikethrough) {
            final int halfSize = (int)Math.round(font.getSize() / 2.0);
            drawFont = new Font(font.getName(), font.getStyle(), halfSize);
        }
        else {
            drawFont = font;
        }
        // Empty text draws nothing; this check comes after the font is chosen but before graphics
        // is changed.
        if (this.chars.length == 0) {
            return;
        }
        float x = rectangle.x;
        double y = rectangle.y;
        final int width = rectangle.width;
        final int height = rectangle.height;
        boolean justify = false;
        boolean distribute = false;
        // For 2 and 4, lines run along the rectangle's height, so the flags for the line breaker
        // come from verticalAlignment instead of alignment.
        if (this.orientation == 2 || this.orientation == 4) {
            final AffineTransform affineTransform = new AffineTransform();
            if (this.orientation == 2) {
                affineTransform.rotate(Math.toRadians(90.0), 0.0, 0.0);
            }
            else if (this.orientation == 4) {
                affineTransform.rotate(Math.toRadians(270.0), 0.0, 0.0);
            }
            // The rotation is carried by drawFont's transform, so the rotated orientations draw
            // with ordinary drawString calls at rotated positions.
            drawFont = drawFont.deriveFont(affineTransform);
            if (verticalAlignment == 3) {
                justify = true;
            }
            if (verticalAlignment == 4) {
                distribute = true;
            }
        }
        else if (this.orientation == 3) {
            final AffineTransform affineTransform2 = new AffineTransform();
            affineTransform2.rotate(Math.toRadians(180.0), 0.0, 0.0);
            drawFont = drawFont.deriveFont(affineTransform2);
            if (alignment == 3) {
                justify = true;
            }
            if (alignment == 4) {
                distribute = true;
            }
        }
        else {
            if (alignment == 3) {
                justify = true;
            }
            if (alignment == 4) {
                distribute = true;
            }
        }
        // Orientations 0, 2, 3 and 4 use the line breaker, orientation 1 builds its own columns
        // below, and any other value draws nothing.
        if (this.orientation == 0 || this.orientation == 2 || this.orientation == 3 || this.orientation == 4) {
            // measureAll is false here, so at most the lines that fit, rounded up, are stored, and
            // linesDrawn is the count to draw; textHeight is the block height used for alignment.
            final int textHeight = this.measureLinesInternal(graphics, rectangle, false, justify, distribute, b4, allowOverflow);
            graphics.setFont(drawFont);
            if (this.orientation == 0) {
                // verticalAlignment 1 centers the block and 2 aligns it to the bottom, using integer division. For
                // example, height 50 with 35 used shifts it down by 7.
                if (verticalAlignment != 0 && textHeight < height) {
                    if (verticalAlignment == 1) {
                        y += (height - textHeight) / 2;
                    }
                    else if (verticalAlignment == 2) {
                        y += height - textHeight;
                    }
                }
                final int top = (int)y;
                final int left = (int)x;
                for (int i = 0; i < this.linesDrawn; ++i) {
                    if (!allowOverflow) {
                        // The loop stops before a line whose bottom would pass the height, unless
                        // allowOverflow is set. For example, with height 30, lineHeight 12 and spacing 14,
                        // lines start at 0 and 14, and the one at 28 is dropped. The 0.001 absorbs
                        // floating-point error.
                        if (y - top + this.lineHeight - 0.001 >= height) {
                            break;
                        }
                    }
                    final int lineStart = this.lineRanges[i * 2 + 0];
                    final int lineEnd = this.lineRanges[i * 2 + 1];
                    float lineWidth = 0.0f;
                    // complexScript text and targets that are not ExtendedGraphics use the
                    // breaker's width, while ExtendedGraphics measures the trimmed line with its
                    // own font for center and right alignment.
                    if (this.complexScript) {
                        lineWidth = this.lineWidths[i];
                    }
                    else if (graphics instanceof ExtendedGraphics) {
                        if (alignment == 1 || alignment == 2) {
                            int trimmedEnd = lineEnd;
                            while (trimmedEnd - 1 >= 0 && (this.chars[trimmedEnd - 1] == '\r' || this.chars[trimmedEnd - 1] == '\n')) {
                                --trimmedEnd;
                            }
                            if (lineStart >= 0 && trimmedEnd - lineStart >= 0) {
                                lineWidth = ((ExtendedGraphics)graphics).measureString(new String(this.chars, lineStart, trimmedEnd - lineStart));
                            }
                        }
                        else {
                            lineWidth = this.lineWidths[i];
                        }
                    }
                    else {
                        lineWidth = this.lineWidths[i];
                    }
                    // Lines of width 0, such as blank lines, are skipped but still take a line of
                    // space. Centering puts x at left + (width - lineWidth) / 2, so width 100 and
                    // lineWidth 60 give left + 20, and right alignment gives left + 40.
                    if (lineWidth > 0.0f) {
                        if (alignment == 1) {
                            x = left + (width - lineWidth) / 2.0f;
                        }
                        else if (alignment == 2) {
                            x = left + width - lineWidth;
                        }
                        else if (this.firstLineIndent != 0) {
                            if (i == 0) {
                                x = left + this.firstLineIndent;
                            }
                            else {
                                x = left;
                            }
                        }
                        // justify or distribute switches the device path to per-cluster drawing,
                        // so that stored advances set the positions.
                        this.drawSegmentInternal(graphics, x, y, lineStart, lineEnd, strikeLine, underlineLine, scale, scalePosition, justify || distribute);
                    }
                    y += this.lineSpacing;
                }
            }
            else if (this.orientation == 3) {
                // Upside-down lines are stacked upward, so y is moved to the bottom of the block:
                // verticalAlignment 2 uses the rectangle's bottom, 1 centers, for example height
                // 100 and textHeight 40 give y + 70, and 0 gives y + textHeight.
                if (verticalAlignment != 2) {
                    if (textHeight < height) {
                        if (verticalAlignment == 1) {
                            y += (height - textHeight) / 2 + textHeight;
                        }
                        else if (verticalAlignment == 0) {
                            y += textHeight;
                        }
                    }
                }
                else {
                    y += rectangle.height;
                }
                int lineY = (int)y;
                // Lines go upward by lineSpacing, and drawing stops once a line position is
                // negative.
                for (int j = 0; j < this.linesDrawn; ++j) {
                    if (lineY < 0) {
                        break;
                    }
                    final int lineStart = this.lineRanges[j * 2 + 0];
                    final int lineEnd = this.lineRanges[j * 2 + 1];
                    // Centered and right lines of complex text are measured with the current,
                    // scaled drawing font and divided by scale to get unscaled units; the result
                    // replaces this line's lineWidths entry.
                    if (this.complexScript && (alignment == 1 || alignment == 2)) {
                        final int stringWidth = graphics.getFontMetrics().stringWidth(new String(this.chars, lineStart, lineEnd - lineStart));
                        this.lineWidths[j] = (int)(stringWidth / scale);
                    }
                    int lineX;
                    // With the 180-degree font the text runs left from the anchor, so the anchor
                    // is the line's right end: x + lineWidth for alignment 0, centered for 1, and
                    // x + width otherwise.
                    if (alignment == 1) {
                        lineX = (int)(x + (width - this.lineWidths[j]) / 2 + this.lineWidths[j]);
                    }
                    else if (alignment == 0) {
                        lineX = (int)(x + this.lineWidths[j]);
                    }
                    else {
                        lineX = (int)(x + width);
                    }
                    this.drawSegment(graphics, lineX, lineY, lineStart, lineEnd, strikeLine, underlineLine, scale, true);
                    lineY = (int)(lineY - this.lineSpacing);
                }
            }
            else if (this.orientation == 2 || this.orientation == 4) {
                // In orientations 2 and 4 lines run along the height and are stacked across the
                // width. Orientation 2 places the first line at the right of the block and moves
                // left, and orientation 4 places it at the left and moves right. For example
                // orientation 2 with alignment 1, width 100 and textHeight 40 gives x + 70.
                if (this.orientation == 2) {
                    if (alignment != 2) {
                        if (textHeight < width) {
                            if (alignment == 1) {
                                x += (width + textHeight) / 2;
                            }
                            else if (alignment == 0) {
                                x += textHeight;
                            }
                        }
                    }
                    else {
                        x += rectangle.width;
                    }
                }
                else if (this.orientation == 4) {
                    if (alignment != 0) {
                        if (textHeight < width) {
                            if (alignment == 1) {
                                x += (width - textHeight) / 2;
                            }
                            else if (alignment == 2) {
                                x += width - textHeight;
                            }
                        }
                    }
                    else {
                        x = rectangle.x;
                    }
                }
                // lineX starts one lineHeight left of x for orientation 2; for orientation 4 it
                // starts one lineSpacing right of x, and lineY starts at the bottom because
                // 270-degree text reads upward.
                int lineX = (int)(x - this.lineHeight);
                int lineY = (int)y;
                if (this.orientation == 4) {
                    lineX = (int)(x + this.lineSpacing);
                    lineY = (int)y + rectangle.height;
                }
                for (int k = 0; k < this.linesDrawn; ++k) {
                    // Stops once a line position would be negative.
                    if (lineX - 0.001 < 0.0) {
                        break;
                    }
                    final int lineStart = this.lineRanges[k * 2 + 0];
                    final int lineEnd = this.lineRanges[k * 2 + 1];
                    if (this.complexScript && (alignment == 1 || alignment == 2)) {
                        final int stringWidth = graphics.getFontMetrics().stringWidth(new String(this.chars, lineStart, lineEnd - lineStart));
                        this.lineWidths[k] = (int)(stringWidth / scale);
                    }
                    if (this.orientation == 2) {
                        // Each line is placed along the height by its own width: for orientation
                        // 2, verticalAlignment 1 centers it and 2 ends it at the bottom; for
                        // orientation 4, whose text runs upward, 0 ends it at the top, 1 centers
                        // it and 2 starts it at the bottom.
                        if (verticalAlignment != 0) {
                            if (this.lineWidths[k] < height) {
                                if (verticalAlignment == 1) {
                                    lineY = (int)(y + (height - this.lineWidths[k]) / 2);
                                }
                                else if (verticalAlignment == 2) {
                                    lineY = (int)(y + (height - this.lineWidths[k]));
                                }
                            }
                        }
                        else {
                            lineY = (int)y;
                        }
                    }
                    else if (this.orientation == 4) {
                        if (verticalAlignment != 2) {
                            if (this.lineWidths[k] < height) {
                                if (verticalAlignment == 1) {
                                    lineY = (int)(y + height - (height - this.lineWidths[k]) / 2);
                                }
                                else if (verticalAlignment == 0) {
                                    lineY = (int)(y + this.lineWidths[k]);
                                }
                            }
                        }
                        else {
                            lineY = (int)y + rectangle.height;
                        }
                    }
                    this.drawSegment(graphics, lineX, lineY, lineStart, lineEnd, strikeLine, underlineLine, scale, true);
                    if (this.orientation == 4) {
                        lineX = (int)(lineX + this.lineSpacing);
                    }
                    else {
                        lineX = (int)(lineX - this.lineSpacing);
                    }
                }
            }
        }
        else if (this.orientation == 1) {
            // vertical columns, laid out from right to left
            int columnStart = 0;
            int columnEnd = -1;
            double columnHeight = 0.0;
            // The column count is floor(width / lineHeight). For example, 100 / 12 gives 8, and
            // text beyond the last column is dropped, all of it when no column fits.
            final int maxColumns = (int)Math.floor(width / this.lineHeight);
            final int[][] columns = new int[maxColumns][2];
            final double[] columnHeights = new double[maxColumns];
            int columnCount = 0;
            // verticalAlignment 3 skips the spaces at the start of a column, trims the spaces at its end, and
            // spreads the free space over the inner spaces.
            final boolean spreadSpaces = verticalAlignment == 3;
            boolean atColumnStart = true;
            // Walks the text once, closing a column when the next step would pass the height or at
            // a newline or carriage return, and stops when maxColumns columns are filled; columns
            // holds inclusive start and end indices and columnHeights the height used by each.
            for (int i = 0; maxColumns > 0 && i < this.chars.length; ++i) {
                if (spreadSpaces && atColumnStart) {
                    if (this.chars[i] == ' ') {
                        ++columnStart;
                        continue;
                    }
                    atColumnStart = false;
                }
                if (this.chars[i] != '\n' && this.chars[i] != '\r') {
                    if (this.chars[i] == '\t') {
                        // A tab is widened through LineBreaker.adjustTab relative to the column
                        // start before its step is taken.
                        LineBreaker.adjustTab(this, columnStart, i);
                    }
                    double step;
                    if (this.isCjk(this.chars[i])) {
                        step = this.lineHeight;
                    }
                    else {
                        step = this.advances[i];
                    }
                    // Overflow closes the column before i and starts the next one with character
                    // i. For example with height 30 and steps of 12, the third character reaches
                    // 36, so the column holds two characters 24 high.
                    if (columnHeight + step > height) {
                        columnEnd = i - 1;
                        // With spreadSpaces, trailing spaces are dropped from the column and their
                        // advances are taken off its height.
                        if (spreadSpaces) {
                            for (int j = columnEnd; j >= columnStart && this.chars[j] == ' '; --j) {
                                columnHeight -= this.advances[j];
                                --columnEnd;
                            }
                        }
                        columns[columnCount][0] = columnStart;
                        columns[columnCount][1] = columnEnd;
                        columnHeights[columnCount] = columnHeight;
                        if (++columnCount == maxColumns) {
                            break;
                        }
                        columnStart = i;
                        columnHeight = step;
                        if (spreadSpaces) {
                            if (this.chars[i] == ' ') {
                                ++columnStart;
                                columnHeight = 0.0;
                                atColumnStart = true;
                            }
                            else {
                                atColumnStart = false;
                            }
                        }
                    }
                    else {
                        columnHeight += step;
                    }
                }
                else {
                    // A newline or carriage return ends the column; the next column starts at that
                    // character, which drawColumn does not draw, with height 0.
                    columnEnd = i - 1;
                    if (spreadSpaces) {
                        for (int j = columnEnd; j >= columnStart && this.chars[j] == ' '; --j) {
                            columnHeight -= this.advances[j];
                            --columnEnd;
                        }
                    }
                    columns[columnCount][0] = columnStart;
                    columns[columnCount][1] = columnEnd;
                    columnHeights[columnCount] = columnHeight;
                    if (++columnCount == maxColumns) {
                        break;
                    }
                    columnStart = i;
                    columnHeight = 0.0;
                    atColumnStart = true;
                }
            }
            // The remaining text becomes a last column unless every column is already used or the
            // last column already ended at the final character.
            if (columnCount != maxColumns && columnEnd < this.chars.length - 1) {
                columns[columnCount][0] = columnStart;
                columns[columnCount][1] = this.chars.length - 1;
                columnHeights[columnCount] = columnHeight;
                ++columnCount;
            }
            // Columns go right to left, so x is moved to the right edge of the block, whose width
            // is columnCount * lineSpacing - leading. For example width 100, 3 columns,
            // lineSpacing 14 and leading 2 give 40, so alignment 1 moves x by 70 and alignment 0
            // by 40; alignment 2 uses the rectangle's right edge.
            if (alignment != 2) {
                final int usedWidth = (int)(columnCount * this.lineSpacing) - this.leading;
                if (usedWidth < width) {
                    if (alignment == 1) {
                        x += (width + usedWidth) / 2;
                    }
                    else if (alignment == 0) {
                        x += usedWidth;
                    }
                }
            }
            else {
                x += rectangle.width;
            }
            graphics.setFont(drawFont);
            // Each column is drawn one lineHeight left of the current x, and the next one
            // lineSpacing further left.
            int columnX = (int)(x - this.lineHeight);
            int columnY = (int)y;
            for (int k = 0; k < columnCount; ++k) {
                final int start = columns[k][0];
                final int end = columns[k][1];
                // verticalAlignment 1 centers each column and 2 puts it at the bottom, by its own
                // height; with 3, columnY stays at the top and the column's spaces fill it.
                if (verticalAlignment != 0) {
                    if (columnHeights[k] < height) {
                        if (verticalAlignment == 1) {
                            columnY = (int)(y + (height - columnHeights[k]) / 2.0);
                        }
                        else if (verticalAlignment == 2) {
                            columnY = (int)(y + (height - columnHeights[k]));
                        }
                        else if (verticalAlignment == 3) {
                            double filledHeight = 0.0;
                            int spaceCount = 0;
                            final int[] spaces = new int[end - start + 1];
                            for (int l = start; l <= end; ++l) {
                                if (this.chars[l] == ' ') {
                                    spaces[spaceCount++] = l;
                                }
                                else if (this.isCjk(this.chars[l])) {
                                    filledHeight += this.lineHeight;
                                }
                                else {
                                    filledHeight += this.advances[l];
                                }
                            }
                            if (spaceCount > 0) {
                                // the free space of the column is spread over its spaces
                                final double spaceStep = (height - filledHeight) / spaceCount;
                                for (int l = 0; l < spaceCount; ++l) {
                                    this.advances[spaces[l]] = spaceStep;
                                }
                            }
                        }
                    }
                }
                else {
                    columnY = (int)y;
                }
                this.drawColumn(graphics, columnX, columnY, start, end, strikeLine, underlineLine, scale);
                columnX = (int)(columnX - this.lineSpacing);
            }
        }
        graphics.setFont(font);
    }
    
    @Override
    public final int measureHeight(final Graphics graphics, final Rectangle rectangle, final boolean b) {
        return this.measureLines(graphics, rectangle, b, false, false, false);
    }
    
    @Override
    public final int measureLines(final Graphics graphics, final Rectangle rectangle, final boolean measureAll, final boolean justify, final boolean distribute, final boolean b4) {
        return this.measureLinesInternal(graphics, rectangle, measureAll, justify, distribute, b4, false);
    }
    
    @Override
    public final int measureLinesInternal(final Graphics graphics, final Rectangle rectangle, final boolean measureAll, final boolean justify, final boolean distribute, final boolean b4, final boolean allowOverflow) {
        final Font font = graphics.getFont();
        final int size = font.getSize();
        // Complex text is broken with the font set to referenceSize, since the breaker reads its
        // FontMetrics from graphics.
        if (this.complexScript) {
            font.deriveFont((float)UnitConverter.fromUnits(UnitConverter.toUnits(font.getSize())));
            graphics.setFont(new Font(font.getFontName(), font.getStyle(), this.referenceSize));
        }
        if (this.chars.length == 0) {
            return 0;
        }
        // The breaker gets the size of the original font and the metrics of the font now set on
        // graphics.
        final LineBreaker lineBreaker = new LineBreaker(this, this.chars, this.charCount, justify, distribute, b4, size, graphics.getFontMetrics());
        int width = rectangle.width;
        int height = rectangle.height;
        // For orientations 2 and 4 lines run along the rectangle's height, so width and height
        // swap.
        if (this.orientation == 2 || this.orientation == 4) {
            width = rectangle.height;
            height = rectangle.width;
        }
        float usedHeight = 0.0f;
        int lastFitEnd = 0;
        this.overflowIndex = -1;
        this.linesDrawn = 0;
        if (!measureAll) {
            // Without measureAll, the capacity is the number of lines that fit the height, rounded up. For
            // example, 30 / 14 gives 2 + 1 = 3. With measureAll, every character may become a line.
            this.lineCapacity = (int)(height / this.lineSpacing) + ((height % this.lineSpacing > 0.0) ? 1 : 0);
        }
        else {
            this.lineCapacity = this.charCount;
        }
        this.lineRanges = new int[this.lineCapacity * 2];
        this.lineWidths = new int[this.lineCapacity];
        this.lineFlags = new boolean[this.lineCapacity];
        for (int i = 0; i < this.lineCapacity; ++i) {
            this.lineFlags[i] = false;
        }
        final int[] lineRange = new int[2];
        int lineCount = 0;
        // A height of 0 or less without measureAll leaves no room for any line, and 0 is returned.
        if (this.lineRanges.length == 0) {
            graphics.setFont(font);
            return 0;
        }
        // only the first line is shortened by the first line indent
        int availableWidth = width - this.firstLineIndent;
        while (lineBreaker.nextLine(this, availableWidth, lineRange)) {
            availableWidth = width;
            // A line that takes no characters ends measuring; the full available height is
            // returned and lineCount is not updated.
            if (lineRange[0] == lineRange[1]) {
                graphics.setFont(font);
                return height;
            }
            // overflowIndex becomes the end of the last line that fit. With allowOverflow, a first line that
            // overshoots by less than 2 is still drawn. With measureAll, measuring goes on past the
            // overflow.
            if (usedHeight + this.maxWidth - 0.001 >= height) {
                this.overflowIndex = lastFitEnd;
                if (this.overflowIndex != 0 || !allowOverflow) {
                    if (!measureAll) {
                        break;
                    }
                }
                else if (usedHeight + this.maxWidth - 0.001 - height < 2.0) {
                    ++this.linesDrawn;
                }
                else if (!measureAll) {
                    break;
                }
            }
            else {
                ++this.linesDrawn;
            }
            // The break flag of the line just counted is stored at linesDrawn - 1; if no line has
            // been counted yet, it goes in slot 0.
            if (this.linesDrawn <= this.lineCapacity && this.linesDrawn != 0) {
                this.lineFlags[this.linesDrawn - 1] = lineBreaker.breakFlag;
            }
            else if (this.linesDrawn == 0) {
                this.lineFlags[0] = lineBreaker.breakFlag;
            }
            // Ranges are stored only while capacity remains, and lastFitEnd follows them only
            // until the first overflow.
            if (lineCount < this.lineCapacity) {
                this.lineRanges[lineCount * 2 + 0] = lineRange[0];
                this.lineRanges[lineCount * 2 + 1] = lineRange[1];
                this.lineWidths[lineCount] = (int)lineBreaker.lineWidth;
                if (this.overflowIndex < 0) {
                    lastFitEnd = lineRange[1];
                }
            }
            usedHeight = (float)(usedHeight + this.lineSpacing);
            ++lineCount;
        }
        // lineCount counts every broken line and can exceed linesDrawn when measureAll is set.
        this.lineCount = lineCount;
        // The leading after the last line is not part of the height; for example 3 lines at
        // spacing 14 with leading 2 give 40.
        final float textHeight = usedHeight - this.leading;
        graphics.setFont(font);
        return (int)Math.ceil(textHeight);
    }
    
    @Override
    public final int getRemainingHeight(final int n) {
        if (this.lineCount > 0 && n < this.lineCount) {
            return (int)Math.ceil(this.lineSpacing * (this.lineCount - n) - this.leading);
        }
        return 0;
    }
    
    @Override
    public final LineSegment getLineSegment(final int i, final int n) {
        LineSegment lineSegment = null;
        if (this.charCount != 0 && this.lineCount > 0) {
            if (this.lineCount > 0 && i < this.lineCount) {
                lineSegment = new LineSegment();
                lineSegment.firstLine = i;
                lineSegment.lastLine = this.lineCount - 1;
                int n2 = (int)Math.ceil(this.lineSpacing * (this.lineCount - i) - this.leading);
                if (n2 > n) {
                    double n3 = 0.0;
                    for (int j = i; j < this.lineCount; ++j) {
                        n3 += this.lineSpacing;
                        // The segment keeps whole lines while their height stays under n. For
                        // example, with spacing 14, leading 2 and n 30, it keeps 2 lines that are
                        // 26 high. It returns null when even line i does not fit.
                        if ((int)Math.ceil(n3 - this.leading) >= n) {
                            if (j == i) {
                                return null;
                            }
                            n2 = (int)Math.ceil(n3 - this.lineSpacing - this.leading);
                            lineSegment.lastLine = j - 1;
                            break;
                        }
                    }
                }
                lineSegment.height = n2;
                final int n4 = this.lineRanges[lineSegment.firstLine * 2 + 0];
                final int n5 = this.lineRanges[lineSegment.lastLine * 2 + 1];
                // The text spans from the first line's start index to the last line's end index.
                lineSegment.text = new String(this.chars, n4, n5 - n4);
                if (lineSegment.lastLine == this.lineCount - 1) {
                    lineSegment.lastLine = -1;
                }
            }
        }
        else {
            lineSegment = new LineSegment();
            lineSegment.firstLine = 0;
            lineSegment.lastLine = -1;
            lineSegment.height = 0;
        }
        return lineSegment;
    }
    
    private final void drawRawLine(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        graphics.drawLine(n, n2, n3, n4);
    }
    
    /**
     * Draws in strikeColor when one is set and differs from the current color, then restores the
     * color. On Graphics2DWrapper the line goes through GraphicsUtils.drawLine with (int)(0.5 *
     * scale), which is 0 for any scale below 2; other targets use drawLine.
     */
    private final void drawStrikeLine(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final double n5) {
        final Color color = graphics.getColor();
        boolean b = false;
        if (this.strikeColor != null && !color.equals(this.strikeColor)) {
            graphics.setColor(this.strikeColor);
            b = true;
        }
        if (graphics instanceof Graphics2DWrapper) {
            GraphicsUtils.drawLine(graphics, n, n2, n3, n4, (int)(0.5 * n5), 0, 0, 0, 0);
        }
        else {
            this.drawRawLine(graphics, n, n2, n3, n4);
        }
        if (b) {
            graphics.setColor(color);
        }
    }
    
    /**
     * Same as drawStrikeLine, with underlineColor.
     */
    private final void drawUnderlineLine(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final double n5) {
        final Color color = graphics.getColor();
        boolean b = false;
        if (this.underlineColor != null && !color.equals(this.underlineColor)) {
            graphics.setColor(this.underlineColor);
            b = true;
        }
        if (graphics instanceof Graphics2DWrapper) {
            GraphicsUtils.drawLine(graphics, n, n2, n3, n4, (int)(0.5 * n5), 0, 0, 0, 0);
        }
        else {
            this.drawRawLine(graphics, n, n2, n3, n4);
        }
        if (b) {
            graphics.setColor(color);
        }
    }
    
    /**
     * True when the upper-cased name is not listed in BoldExclusions.NAMES; layout then measures a
     * bold font with plain-style metrics.
     */
    public final boolean allowsSyntheticBold(final String s) {
        return !BoldExclusions.NAMES.contains(s.toUpperCase());
    }
    
    @Override
    public final void setFallbackFonts(final FallbackFontProvider fallbackFonts) {
        this.fallbackFonts = fallbackFonts;
    }
    
    /**
     * Static package-level accessors to internal state; advancesOf and getLineBreakFlags return
     * the live arrays.
     */
    static final boolean hasComplexScript(final TextBlockRenderer textBlockRenderer) {
        return textBlockRenderer.complexScript;
    }
    
    static final int getLinesDrawn(final TextBlockRenderer textBlockRenderer) {
        return textBlockRenderer.linesDrawn;
    }
    
    static final boolean[] getLineBreakFlags(final TextBlockRenderer textBlockRenderer) {
        return textBlockRenderer.lineFlags;
    }
    
    static final double[] advancesOf(final TextBlockRenderer textBlockRenderer) {
        return textBlockRenderer.advances;
    }
    
    // font metrics at the reference size, keyed by font name and style
    public static Hashtable fontMetricsCache = new Hashtable();
    /**
     * Per-character advance at the layout size, in unscaled units; 0 marks newlines and characters
     * drawn as part of the preceding cluster.
     */
    private double[] advances;
    /**
     * Index into fontNames for each character, filled by layout only when fallback fonts are set.
     */
    private int[] fontIndices;
    private ArrayList fontNames = null;
    private int charCount;
    private double lineHeight;
    private double lineSpacing;
    private double ascent;
    private double descent;
    /**
     * The larger of indent and lineHeight; used as one line's height when fitting lines and when
     * centering text in drawSegmentInternal.
     */
    private double maxWidth;
    private char[] chars;
    /**
     * Start and exclusive end index of each broken line, two entries per line.
     */
    private int[] lineRanges;
    /**
     * Number of lines the line arrays can hold, set by measureLinesInternal.
     */
    private int lineCapacity;
    /**
     * Lines that fit the height in the last measureLinesInternal call; drawInRectangle draws this
     * many.
     */
    private int linesDrawn;
    /**
     * All lines broken in the last completed measureLinesInternal call; getRemainingHeight and
     * getLineSegment use it.
     */
    private int lineCount = 0;
    private int[] lineWidths;
    /**
     * The LineBreaker's breakFlag for each counted line.
     */
    private boolean[] lineFlags;
    private int overflowIndex = -1;
    private int leading = 0;
    private Color backgroundColor = null;
    private boolean noBackground = true;
    private boolean underline = false;
    private boolean strikethrough = false;
    private int indent = 0;
    private int firstLineIndent = 0;
    private Color underlineColor = null;
    private Color strikeColor = null;
    /**
     * Size at which font metrics are taken and cached; widths and metrics are scaled by size /
     * referenceSize.
     */
    int referenceSize = 72;
    /**
     * Set while measuring when a character in U+0600–U+06FF is found, and never cleared in this
     * class; switches drawing to TextLayout.
     */
    private boolean complexScript = false;
    /**
     * 0 is horizontal, 1 vertical columns, and 2, 3 and 4 are rotated by 90, 180 and 270 degrees.
     */
    private int orientation = 0;
    private int widthPercent = 100;
    private int letterSpacing = 0;
    private static Graphics measureGraphics;
    private FallbackFontProvider fallbackFonts = null;
    private boolean hasFallbackRuns = false;
}
