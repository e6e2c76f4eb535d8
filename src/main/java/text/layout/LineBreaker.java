package text.layout;

import java.awt.FontMetrics;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

// Breaks the text of a TextBlockRenderer into lines that fit a width, one line per call. A line may end
// after a space or a hyphen, before or after a CJK character, and always ends at a line feed; a word
// wider than the whole line is cut at the character that does not fit.
class LineBreaker
{
    // true when the line just returned ended at a line feed
    boolean breakFlag;
    // width of the line just returned, without its trailing spaces and line breaks
    double lineWidth;
    private char[] chars;
    private int charCount;
    private boolean justify;
    private boolean distribute;
    private int fontSize;
    private FontMetrics metrics;
    private int position = 0;
    // Per advances array, each tab's one-space width and the width its last widening left it: adjustAdvance widens
    // a tab in place, and the lines are broken again on every measure and draw.
    private static final Map<double[], double[][]> tabWidths = Collections.synchronizedMap(new WeakHashMap<>());

    LineBreaker(final TextBlockRenderer owner, final char[] chars, final int charCount, final boolean justify, final boolean distribute, final boolean flag, final int fontSize, final FontMetrics metrics) {
        this.chars = chars;
        this.charCount = charCount;
        this.justify = justify;
        this.distribute = distribute;
        this.fontSize = fontSize;
        this.metrics = metrics;
    }

    // Widens the tab at i to its tab stop counted from start, starting from the tab's one-space width each time.
    static void adjustTab(final TextBlockRenderer owner, final int start, final int i) {
        final double[] advances = TextBlockRenderer.advancesOf(owner);
        final double[][] tab = LineBreaker.tabWidths.computeIfAbsent(advances, a -> new double[2][a.length]);
        // A tab that is not as its last widening left it has been laid out again.
        if (advances[i] != tab[1][i]) {
            tab[0][i] = advances[i];
        }
        owner.setAdvance(i, tab[0][i]);
        owner.adjustAdvance(start, i);
        tab[1][i] = advances[i];
    }

    boolean nextLine(final TextBlockRenderer owner, final int maxWidth, final int[] range) {
        final int start = this.position;
        if (start >= this.charCount) {
            return false;
        }
        final double[] advances = TextBlockRenderer.advancesOf(owner);
        int end = this.charCount;
        int lastBreak = start;
        double width = 0.0;
        this.breakFlag = false;
        for (int i = start; i < this.charCount; ++i) {
            final char c = this.chars[i];
            if (c == '\n') {
                end = i + 1;
                this.breakFlag = true;
                break;
            }
            if (c == '\t') {
                adjustTab(owner, start, i);
            }
            // Spaces and control characters may run past the edge; characters without advance stay
            // with the one before them.
            if (c > ' ' && advances[i] > 0.0) {
                final char previous = i > start ? this.chars[i - 1] : ' ';
                if (i > start && (previous <= ' ' || previous == '-' || isCjk(previous) || isCjk(c))) {
                    lastBreak = i;
                }
                if (width + advances[i] > maxWidth + 0.001) {
                    end = lastBreak > start ? lastBreak : Math.max(i, start + 1);
                    break;
                }
            }
            width += advances[i];
        }
        int trimmed = end;
        while (trimmed > start && this.chars[trimmed - 1] <= ' ') {
            --trimmed;
        }
        final double[] measured = new double[2];
        if (TextBlockRenderer.hasComplexScript(owner)) {
            owner.measureRangeWithMetrics(start, trimmed, measured, this.fontSize, this.metrics);
        }
        else {
            owner.measureRange(start, trimmed, measured);
        }
        this.lineWidth = measured[0];
        // Justify spreads the free width over the spaces of a wrapped line, distribute over the gaps
        // between the characters of every line. The advances keep the spread widths.
        if (this.distribute || (this.justify && !this.breakFlag && end < this.charCount)) {
            int gaps = 0;
            for (int i = start; i < trimmed - 1; ++i) {
                if (this.distribute || this.chars[i] == ' ') {
                    ++gaps;
                }
            }
            if (gaps > 0 && this.lineWidth < maxWidth) {
                final double extra = (maxWidth - this.lineWidth) / gaps;
                for (int i = start; i < trimmed - 1; ++i) {
                    if (this.distribute || this.chars[i] == ' ') {
                        owner.setAdvance(i, advances[i] + extra);
                    }
                }
                this.lineWidth = maxWidth;
            }
        }
        range[0] = start;
        range[1] = end;
        this.position = end;
        return true;
    }

    private static boolean isCjk(final char c) {
        final Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL;
    }
}
