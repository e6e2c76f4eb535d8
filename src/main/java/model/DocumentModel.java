package model;

import UI.PrintUtils;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

// The document: page settings, metadata, definitions (fonts, colours, line styles, borders, images) and pages.
// File form (UbiDocument adds the XML declaration, the DocInfo elements, gzip and the URF encoding):
// <Doc width height leftMargin topMargin contentWidth contentHeight autoLayout creatorName creatorVersion
//      documentName title description footerOffset footerHeight scale ratio ...>
//   <Color key value="#rrggbb"/>  <LineStyle key style width colorKey/>  <Font key name style size/>
//   <Border key top bottom left right diagonalDown diagonalUp/> (LineStyle keys)
//   <Image key path sourceType pixelWidth pixelHeight originalSize keepRatio rotation/>
//   <Page name enabled background width height pageX pageY pageWidth pageHeight title subtitle>
//     items named by type (UbiTextItem, UbiCircleItem, UbiLineItem, UbiRectangleItem, UbiBarcodeItem,
//     UbiImageItem, UbiDrmItem), then <ImageBlock blockType ...> elements holding their own items
//   </Page>
// </Doc>
// Attributes are optional and named as the class's getter reads them (x, y, width, height, fontKey, hAlign, ...).
// A value with a line break or tab is a child element named like the attribute: <text>line 1&#10;line 2</text>.
// Stream form: writePage(stream, page, firstPart) puts the <Doc> start tag and definitions before the page when
// firstPart is set, and </Doc> after the last page; pages 1..n in order, the first with firstPart, make one file.
public class DocumentModel extends XmlAttributes {
    // Definition kinds, in the order they are written and merged: each refers only to kinds before it.
    static final String[] KINDS = {"Color", "LineStyle", "Border", "Font", "Image"};
    // Attributes that hold a definition key, with the kind of that definition.
    static final String[][] REFERENCES = {{"colorKey", "Color"}, {"textColor", "Color"}, {"backgroundColor", "Color"},
        {"lineStyleKey", "LineStyle"}, {"top", "LineStyle"}, {"bottom", "LineStyle"}, {"left", "LineStyle"},
        {"right", "LineStyle"}, {"diagonalDown", "LineStyle"}, {"diagonalUp", "LineStyle"},
        {"borderKey", "Border"}, {"fontKey", "Font"}, {"imageKey", "Image"}};

    public String basePath = "";
    public boolean directWrite;
    public boolean compactMode;

    Hashtable pageAttributes;
    Hashtable pageStyles;
    Color backgroundColor;
    UbiViewer viewer;
    Vector pages = new Vector();
    // kind -> (key -> definition)
    Hashtable definitions = new Hashtable();
    // The page being recorded, until endPage adds it.
    PageData current;
    // The name of the section being recorded, given to each new page; null outside a section.
    String section;

    public DocumentModel() {
        for (String kind : KINDS) {
            this.definitions.put(kind, new Hashtable());
        }
    }

    public static DocumentModel fromElement(Element root, String basePath) {
        DocumentModel model = (DocumentModel)read(root);
        model.basePath = basePath;
        // Images kept beside the document are read now: file image definitions, ready barcodes and ready blocks.
        for (Object ref : model.table("Image").values()) {
            if (((ImageRef)ref).getSourceType() < 2) {
                ((ImageRef)ref).image = model.readImage(((ImageRef)ref).getPath());
            }
        }
        for (Object page : model.pages) {
            for (Object item : ((PageData)page).items) {
                if (item instanceof BarcodeItem) {
                    ((BarcodeItem)item).image = model.readImage(((BarcodeItem)item).getImagePath());
                }
            }
            for (Object block : ((PageData)page).imageBlocks) {
                ((ImageBlock)block).image = model.readImage(((ImageBlock)block).getImagePath());
            }
        }
        return model;
    }

    // The image in the file at path beside the document, or null when there is none.
    Image readImage(String path) {
        try {
            return path.equals("") ? null : ImageIO.read(new File(this.basePath + path));
        } catch (IOException e) {
            return null;
        }
    }

    static XmlAttributes create(String name) {
        switch (name) {
            case "Doc": return new DocumentModel();
            case "Page": return new PageData();
            case "Color": return new ColorDef();
            case "LineStyle": return new LineStyle();
            case "Border": return new BorderSet();
            case "Font": return new FontDef();
            case "Image": return new ImageRef();
            case "UbiTextItem": return new TextItem();
            case "UbiCircleItem": return new CircleItem();
            case "UbiLineItem": return new LineItem();
            case "UbiRectangleItem": return new RectItem();
            case "UbiBarcodeItem": return new BarcodeItem();
            case "UbiImageItem": return new PictureItem();
            case "UbiDrmItem": return new DrmItem();
            case "ImageBlock": return new ImageBlock();
            default: return null;
        }
    }

    // Builds the object an element names from its attributes, its property children and the elements it holds;
    // other elements (DocInfo) are left to the caller.
    static XmlAttributes read(Element element) {
        XmlAttributes object = create(element.getName());
        for (Object attribute : element.getAttributes()) {
            object.attributes.put(((Attribute)attribute).getName(), ((Attribute)attribute).getValue());
        }
        for (Object o : element.getChildren()) {
            Element child = (Element)o;
            String name = child.getName();
            if (Character.isLowerCase(name.charAt(0))) {
                object.attributes.put(name, child.getText());
            } else if (create(name) != null) {
                XmlAttributes part = read(child);
                if (object instanceof DocumentModel) {
                    ((DocumentModel)object).add(name, part);
                } else if (object instanceof ImageBlock) {
                    ((ImageBlock)object).items.add(part);
                } else if (part instanceof ImageBlock) {
                    ((PageData)object).imageBlocks.add(part);
                } else {
                    ((PageData)object).items.add(part);
                }
            }
        }
        return object;
    }

    void add(String name, XmlAttributes part) {
        if (part instanceof PageData) {
            this.pages.add(part);
            ((PageData)part).index = this.pages.size();
        } else {
            this.table(name).put(part.attributes.remove("key"), part);
        }
    }

    // Fills the element with the object's attributes (line breaks and tabs as property children), then the items
    // it holds, a page's image blocks last.
    static Element write(Element element, XmlAttributes object) {
        for (Object o : new TreeMap(object.attributes).entrySet()) {
            Map.Entry entry = (Map.Entry)o;
            String name = entry.getKey().toString();
            String value = entry.getValue().toString();
            if (value.indexOf('\n') < 0 && value.indexOf('\r') < 0 && value.indexOf('\t') < 0) {
                element.setAttribute(name, value);
            } else {
                element.addContent(new Element(name).setText(value));
            }
        }
        for (Object part : parts(object)) {
            element.addContent(write(new Element(((BaseItem)part).getType()), (BaseItem)part));
        }
        return element;
    }

    // The items a page or an image block holds, a page's image blocks last.
    static Vector parts(XmlAttributes object) {
        Vector parts = new Vector();
        if (object instanceof PageData) {
            parts.addAll(((PageData)object).items);
            parts.addAll(((PageData)object).imageBlocks);
        } else if (object instanceof ImageBlock) {
            parts.addAll(((ImageBlock)object).items);
        }
        return parts;
    }

    Hashtable table(String kind) {
        return (Hashtable)this.definitions.get(kind);
    }

    public void setWidth(int width) {
        this.set("width", width);
    }

    public int getWidth() {
        return this.getInt("width", 0);
    }

    public void setHeight(int height) {
        this.set("height", height);
    }

    public int getHeight() {
        return this.getInt("height", 0);
    }

    public void setLeftMargin(int leftMargin) {
        this.set("leftMargin", leftMargin);
    }

    public int getLeftMargin() {
        return this.getInt("leftMargin", 0);
    }

    public void setTopMargin(int topMargin) {
        this.set("topMargin", topMargin);
    }

    public int getTopMargin() {
        return this.getInt("topMargin", 0);
    }

    public void setContentWidth(int contentWidth) {
        this.set("contentWidth", contentWidth);
    }

    public int getContentWidth() {
        return this.getInt("contentWidth", 0);
    }

    public void setContentHeight(int contentHeight) {
        this.set("contentHeight", contentHeight);
    }

    public int getContentHeight() {
        return this.getInt("contentHeight", 0);
    }

    public void setCreatorName(String creatorName) {
        this.set("creatorName", creatorName);
    }

    public String getCreatorName() {
        return this.getString("creatorName", "");
    }

    public void setCreatorVersion(String creatorVersion) {
        this.set("creatorVersion", creatorVersion);
    }

    public String getCreatorVersion() {
        return this.getString("creatorVersion", "");
    }

    public void setDescription(String description) {
        this.set("description", description);
    }

    public String getDocumentName() {
        return this.getString("documentName", "");
    }

    public String getTitle() {
        return this.getString("title", "");
    }

    public void setZoom(int zoom) {
        this.set("zoom", zoom);
    }

    public void setIndent(int indent) {
        this.set("indent", indent);
    }

    public void setPageAttributes(Hashtable pageAttributes) {
        this.pageAttributes = pageAttributes;
    }

    public void setPageStyles(Hashtable pageStyles) {
        this.pageStyles = pageStyles;
    }

    public void setGridSize(int gridSize) {
        this.set("gridSize", gridSize);
    }

    public void setColumnCount(int columnCount) {
        this.set("columnCount", columnCount);
    }

    public int getFooterOffset() {
        return this.getInt("footerOffset", 0);
    }

    public int getFooterHeight() {
        return this.getInt("footerHeight", 0);
    }

    public void setScale(double scale) {
        this.set("scale", scale);
    }

    public double getScale() {
        return this.getDouble("scale", 0);
    }

    public void setRatio(double ratio) {
        this.set("ratio", ratio);
    }

    public double getRatio() {
        return this.getDouble("ratio", 0);
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTemplate(String template) {
        this.set("template", template);
    }

    public void setItemType(String itemType) {
        this.set("itemType", itemType);
    }

    public void setAutoLayout(boolean autoLayout) {
        this.set("autoLayout", autoLayout);
    }

    public boolean isAutoLayout() {
        return this.getBoolean("autoLayout", true);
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

    // Adds the page being recorded (an empty page if nothing was recorded) to the document.
    public void endPage() {
        PageData page = this.recording();
        this.current = null;
        this.add("Page", page);
    }

    // Names the page being recorded; with startsSection set the name also goes to the pages recorded after it (a
    // section) until the next setSection.
    public void setSection(boolean startsSection, String name) {
        this.recording().set("name", name);
        this.section = startsSection ? name : null;
    }

    // The page being recorded, started (named after the section, if any) when there is none.
    PageData recording() {
        if (this.current == null) {
            this.current = new PageData();
            if (this.section != null) {
                this.current.set("name", this.section);
            }
        }
        return this.current;
    }

    // Adds an item of the type (UbiTextItem, ...) to the page being recorded, with the attributes given as name,
    // value, ... (a null value is left out).
    public void addItem(String type, Object... attributes) {
        this.recording().items.add(fill(create(type), attributes));
    }

    // The key of the definition of the kind (Color, LineStyle, Border, Font, Image) that has exactly the attributes
    // given as name, value, ...; when there is none it is added under a new key (kind initial and a number).
    public String define(String kind, Object... attributes) {
        XmlAttributes definition = fill(create(kind), attributes);
        Hashtable table = this.table(kind);
        for (Object key : table.keySet()) {
            if (((XmlAttributes)table.get(key)).attributes.equals(definition.attributes)) {
                return key.toString();
            }
        }
        int n = table.size();
        String key;
        do {
            key = kind.substring(0, 1).toLowerCase() + ++n;
        } while (table.containsKey(key));
        table.put(key, definition);
        return key;
    }

    static XmlAttributes fill(XmlAttributes object, Object[] attributes) {
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                object.set(attributes[i].toString(), attributes[i + 1]);
            }
        }
        return object;
    }

    public FontDef getFontDef(String key) {
        return (FontDef)this.table("Font").get(key);
    }

    public ColorDef getColorDef(String key) {
        return (ColorDef)this.table("Color").get(key);
    }

    public LineStyle getLineStyle(String key) {
        return (LineStyle)this.table("LineStyle").get(key);
    }

    public BorderSet getBorderSet(String key) {
        return (BorderSet)this.table("Border").get(key);
    }

    // The border in the self-contained form its renderers read without the model (GraphicsUtils.drawBorder,
    // StyleUtil.toExcelBorder, the spreadsheet writer): each drawn edge ("top", "bottom", "left", "right") maps to a
    // spreadsheet border style name from its line style and width ("thin", "medium", "thick", "dotted", "dashed",
    // "medium_dash_dot", ...) and "<edge>Color" to "RRGGBB"; null for an unknown key.
    public Hashtable getBorderAttributes(String key) {
        BorderSet border = this.getBorderSet(key);
        if (border == null) {
            return null;
        }
        Hashtable attributes = new Hashtable();
        String[] edges = {"top", "bottom", "left", "right"};
        String[] lines = {border.getTop(), border.getBottom(), border.getLeft(), border.getRight()};
        String[] names = {"thin", "dashed", "dotted", "dash_dot", "dash_dot_dot"};
        for (int i = 0; i < edges.length; i++) {
            LineStyle line = this.getLineStyle(lines[i]);
            if (line != null && line.getStyle() >= 0 && line.getWidth() > 0) {
                int style = Math.min(line.getStyle(), 4);
                String name = style == 0 ? (line.getWidth() == 1 ? "thin" : line.getWidth() == 2 ? "medium" : "thick")
                    : style == 2 || line.getWidth() == 1 ? names[style] : "medium_" + names[style];
                attributes.put(edges[i], name);
                ColorDef color = this.getColorDef(line.getColorKey());
                if (color != null && color.getColor() != null) {
                    attributes.put(edges[i] + "Color", PrintUtils.toColorValue(color.getColor()));
                }
            }
        }
        return attributes;
    }

    public ImageRef getImageRef(String key) {
        return (ImageRef)this.table("Image").get(key);
    }

    // Fills a Doc root with the document's attributes and definitions.
    void writeHead(Element root) {
        write(root, this);
        for (String kind : KINDS) {
            for (Object key : new TreeSet(this.table(kind).keySet())) {
                root.addContent(write(new Element(kind).setAttribute("key", key.toString()), (XmlAttributes)this.table(kind).get(key)));
            }
        }
    }

    public void writeDocument(Element root) {
        this.writePages(root, 1, this.pages.size());
    }

    // Fills a Doc root with the document's attributes and definitions and its pages from..to (1-based).
    public void writePages(Element root, int from, int to) {
        this.writeHead(root);
        for (int i = from; i <= to; i++) {
            root.addContent(write(new Element("Page"), this.getPage(i)));
        }
    }

    public void writePage(Element root, PageData page) {
        this.writeHead(root);
        root.addContent(write(new Element("Page"), page));
    }

    public long writePage(OutputStream stream, PageData page, boolean firstPart) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(bytes, "UTF-8");
        if (firstPart) {
            this.writeStart(writer);
        }
        this.output(writer, write(new Element("Page"), page));
        if (page.index == this.pages.size()) {
            writer.write("</Doc>\n");
        }
        writer.flush();
        bytes.writeTo(stream);
        return bytes.size();
    }

    public void writeContent(Writer writer) throws IOException {
        this.writeStart(writer);
        for (Object page : this.pages) {
            this.output(writer, write(new Element("Page"), (PageData)page));
        }
    }

    // Writes the <Doc ...> start tag, then the document's property elements and definitions.
    void writeStart(Writer writer) throws IOException {
        Element head = new Element("Doc");
        this.writeHead(head);
        writer.write("<Doc");
        for (Object o : head.getAttributes()) {
            Attribute attribute = (Attribute)o;
            writer.write(" " + attribute.getName() + "=\"" + new XMLOutputter().escapeAttributeEntities(attribute.getValue()) + "\"");
        }
        writer.write(">\n");
        for (Object child : head.getChildren()) {
            this.output(writer, (Element)child);
        }
    }

    // compactMode leaves out the indentation and line breaks.
    void output(Writer writer, Element element) throws IOException {
        XMLOutputter outputter = this.compactMode ? new XMLOutputter() : new XMLOutputter("  ", true);
        outputter.setLineSeparator("\n");
        outputter.output(element, writer);
        writer.write("\n");
    }

    public void appendModel(DocumentModel other) {
        this.insertModel(this.pages.size(), other);
    }

    // Inserts copies of the other document's pages after the first index pages (0: in front) and adds its
    // definitions; a key used here for a different definition is renamed in the copies.
    public void insertModel(int index, DocumentModel other) {
        Hashtable renames = new Hashtable();
        for (String kind : KINDS) {
            Hashtable mine = this.table(kind);
            Hashtable renamed = new Hashtable();
            renames.put(kind, renamed);
            for (Object key : other.table(kind).keySet()) {
                XmlAttributes definition = read(write(new Element(kind), (XmlAttributes)other.table(kind).get(key)));
                this.keepImage(other, other.table(kind).get(key), definition);
                rename(definition, renames);
                String newKey = key.toString();
                for (int n = 1; mine.containsKey(newKey) && !((XmlAttributes)mine.get(newKey)).attributes.equals(definition.attributes); n++) {
                    newKey = key + "_" + n;
                }
                renamed.put(key, newKey);
                if (!mine.containsKey(newKey)) {
                    mine.put(newKey, definition);
                }
            }
        }
        Vector copies = new Vector();
        for (Object page : other.pages) {
            PageData copy = (PageData)read(write(new Element("Page"), (PageData)page));
            Vector parts = parts(copy);
            Vector originals = parts((PageData)page);
            for (int i = 0; i < copy.imageBlocks.size(); i++) {
                parts.addAll(parts((ImageBlock)copy.imageBlocks.get(i)));
                originals.addAll(parts((ImageBlock)((PageData)page).imageBlocks.get(i)));
            }
            for (int i = 0; i < parts.size(); i++) {
                rename((XmlAttributes)parts.get(i), renames);
                this.keepImage(other, originals.get(i), parts.get(i));
            }
            copies.add(copy);
        }
        this.pages.addAll(index, copies);
        for (int i = 0; i < this.pages.size(); i++) {
            ((PageData)this.pages.get(i)).index = i + 1;
        }
    }

    // The copy keeps the image its original holds (a file or ready image definition, a ready barcode or block),
    // and the picture file it was read from beside the other document is copied beside this one, where a load
    // reads it.
    void keepImage(DocumentModel other, Object original, Object copy) {
        String path = "";
        if (original instanceof ImageRef) {
            ((ImageRef)copy).image = ((ImageRef)original).image;
            path = ((ImageRef)original).getSourceType() < 2 ? ((ImageRef)original).getPath() : "";
        } else if (original instanceof BarcodeItem) {
            ((BarcodeItem)copy).image = ((BarcodeItem)original).image;
            path = ((BarcodeItem)original).getImagePath();
        } else if (original instanceof ImageBlock) {
            ((ImageBlock)copy).image = ((ImageBlock)original).image;
            path = ((ImageBlock)original).getImagePath();
        }
        File source = new File(other.basePath + path);
        File target = new File(this.basePath + path);
        try {
            if (!path.equals("") && source.isFile() && !target.exists()) {
                Files.copy(source.toPath(), target.toPath());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void rename(XmlAttributes object, Hashtable renames) {
        for (String[] reference : REFERENCES) {
            Object key = object.attributes.get(reference[0]);
            Hashtable renamed = (Hashtable)renames.get(reference[1]);
            if (key != null && renamed != null && renamed.containsKey(key)) {
                object.attributes.put(reference[0], renamed.get(key));
            }
        }
    }

    // Adds a page still being recorded.
    public void finish() {
        if (this.current != null) {
            this.endPage();
        }
    }
}
