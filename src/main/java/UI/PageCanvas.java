package UI;

// Marker for a page canvas of the spreadsheet writer.
public interface PageCanvas {
}
