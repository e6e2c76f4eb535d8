package text.layout;

import java.awt.FontMetrics;

// Breaks the text of a TextBlockRenderer into lines that fit a width, one line per call.
class LineBreaker
{
    boolean breakFlag;
    double lineWidth;
    private char[] chars;
    private int charCount;
    private boolean justify;
    private boolean distribute;
    private boolean flag;
    private int fontSize;
    private FontMetrics metrics;

    LineBreaker(final TextBlockRenderer owner, final char[] chars, final int charCount, final boolean justify, final boolean distribute, final boolean flag, final int fontSize, final FontMetrics metrics) {
        this.chars = chars;
        this.charCount = charCount;
        this.justify = justify;
        this.distribute = distribute;
        this.flag = flag;
        this.fontSize = fontSize;
        this.metrics = metrics;
    }

    boolean nextLine(final TextBlockRenderer owner, final int maxWidth, final int[] range) {
        throw new UnsupportedOperationException("not yet");
    }
}
