package text.layout;

// A run of whole laid-out lines that fits a height; lastLine -1 means up to the last line.
public class LineSegment
{
    public int firstLine;
    public int lastLine;
    public int height;
    public String text;
}
