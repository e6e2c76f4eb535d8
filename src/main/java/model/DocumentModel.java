package model;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Element;

// The document: page settings, metadata, definitions (fonts, colours, line styles, borders, images) and pages.
public class DocumentModel {
    public String basePath = "";
    public boolean directWrite;
    public boolean compactMode;

    int width;
    int height;
    int leftMargin;
    int topMargin;
    int contentWidth;
    int contentHeight;
    String creatorName = "";
    String creatorVersion = "";
    String description = "";
    String documentName = "";
    String title = "";
    int zoom;
    int indent;
    Hashtable pageAttributes;
    Hashtable pageStyles;
    int gridSize;
    int columnCount;
    int footerOffset;
    int footerHeight;
    double scale;
    double ratio;
    Color backgroundColor;
    String template = "";
    String itemType = "";
    boolean autoLayout;
    UbiViewer viewer;
    Vector pages = new Vector();
    Hashtable fontDefs = new Hashtable();
    Hashtable colorDefs = new Hashtable();
    Hashtable lineStyles = new Hashtable();
    Hashtable borderSets = new Hashtable();
    Hashtable borderAttributes = new Hashtable();
    Hashtable imageRefs = new Hashtable();

    public static DocumentModel fromElement(Element root, String basePath) {
        throw new UnsupportedOperationException("not yet");
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getLeftMargin() {
        return this.leftMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getTopMargin() {
        return this.topMargin;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public int getContentWidth() {
        return this.contentWidth;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorName() {
        return this.creatorName;
    }

    public void setCreatorVersion(String creatorVersion) {
        this.creatorVersion = creatorVersion;
    }

    public String getCreatorVersion() {
        return this.creatorVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDocumentName() {
        return this.documentName;
    }

    public String getTitle() {
        return this.title;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setPageAttributes(Hashtable pageAttributes) {
        this.pageAttributes = pageAttributes;
    }

    public void setPageStyles(Hashtable pageStyles) {
        this.pageStyles = pageStyles;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getFooterOffset() {
        return this.footerOffset;
    }

    public int getFooterHeight() {
        return this.footerHeight;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return this.scale;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getRatio() {
        return this.ratio;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    public boolean isAutoLayout() {
        return this.autoLayout;
    }

    public void setViewer(UbiViewer viewer) {
        this.viewer = viewer;
    }

    public int getPageCount() {
        return this.pages.size();
    }

    // 1-based; null for a page that does not exist.
    public PageData getPage(int index) {
        return index >= 1 && index <= this.pages.size() ? (PageData)this.pages.get(index - 1) : null;
    }

    public void endPage() {
        throw new UnsupportedOperationException("not yet");
    }

    public void setSection(boolean flag, String name) {
        throw new UnsupportedOperationException("not yet");
    }

    public FontDef getFontDef(String key) {
        return (FontDef)this.fontDefs.get(key);
    }

    public ColorDef getColorDef(String key) {
        return (ColorDef)this.colorDefs.get(key);
    }

    public LineStyle getLineStyle(String key) {
        return (LineStyle)this.lineStyles.get(key);
    }

    public BorderSet getBorderSet(String key) {
        return (BorderSet)this.borderSets.get(key);
    }

    public Hashtable getBorderAttributes(String key) {
        return (Hashtable)this.borderAttributes.get(key);
    }

    public ImageRef getImageRef(String key) {
        return (ImageRef)this.imageRefs.get(key);
    }

    public void writeDocument(Element root) {
        throw new UnsupportedOperationException("not yet");
    }

    public void writePage(Element root, PageData page) {
        throw new UnsupportedOperationException("not yet");
    }

    public long writePage(OutputStream stream, PageData page, boolean firstPart) throws IOException {
        throw new UnsupportedOperationException("not yet");
    }

    public void writeContent(Writer writer) throws IOException {
        throw new UnsupportedOperationException("not yet");
    }

    public void appendModel(DocumentModel other) {
        throw new UnsupportedOperationException("not yet");
    }

    public void insertModel(int index, DocumentModel other) {
        throw new UnsupportedOperationException("not yet");
    }

    public void finish() {
        throw new UnsupportedOperationException("not yet");
    }
}
