package UI;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Hashtable;

// Workbook builder: the sheets and the workbook-wide index tables; complete() writes the file.
public class DocumentWriter {
    int formatVersion;
    String title;
    String subject;
    PageSetup pageSetup;
    boolean fitToPage;
    ArrayList sheets = new ArrayList();
    CommandList current;

    public DocumentWriter(int formatVersion, String title, String subject) {
        this.formatVersion = formatVersion;
        this.title = title;
        this.subject = subject;
        this.current = new CommandList();
        sheets.add(current);
    }

    public void setPageSetup(PageSetup pageSetup) {
        this.pageSetup = pageSetup;
    }

    public void setFitToPage(boolean fitToPage) {
        this.fitToPage = fitToPage;
    }

    public CommandList getCommandList() {
        return current;
    }

    public void selectSheet(int index) {
        current = (CommandList) sheets.get(index);
    }

    public void addSheet(int index, String name) {
        throw new UnsupportedOperationException("not yet");
    }

    public void complete() {
        throw new UnsupportedOperationException("not yet");
    }

    public void addColor(Color color) {
        throw new UnsupportedOperationException("not yet");
    }

    public int getFontIndex(String name, int style, int size,
        boolean underline, boolean strikethrough, Color color) {
        throw new UnsupportedOperationException("not yet");
    }

    public int getColorIndex(Color color) {
        throw new UnsupportedOperationException("not yet");
    }

    public int getStyleIndex(Hashtable styleMap) {
        throw new UnsupportedOperationException("not yet");
    }

    public int getNumberFormatIndex(String pattern) {
        throw new UnsupportedOperationException("not yet");
    }

    public int getCellFormatIndex(int style, int bgColor, int font,
        int numberFormat, int hAlign, int vAlign) {
        throw new UnsupportedOperationException("not yet");
    }

    public int getStringIndex(String text) {
        throw new UnsupportedOperationException("not yet");
    }

    public void addImage(Image image, boolean jpeg) {
        throw new UnsupportedOperationException("not yet");
    }
}
