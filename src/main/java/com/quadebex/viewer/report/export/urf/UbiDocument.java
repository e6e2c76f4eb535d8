/*
 * Holds one report document as a DocumentModel and moves it between three forms: URF or XML files
 * on disk, a model in memory, and pages drawn on any Graphics2D target. Files are read by
 * loadDocument or loadFromReader and written by save, writePage or the PageNamer and PageWriter
 * helpers, and appendDocument merges other documents while recording each part's start page, page
 * count and name for DocInfo elements. Drawing enters through drawPage, which opens a per-page
 * font cache, picks the stored page (remapped through pageOrder when page ranges are set) and
 * hands every visible item to a per-type method. Each of those methods tests the concrete graphics
 * class and either drives that exporter's own API or paints through Painter. The page cursor is
 * shared state: recordPage, writePage and advancePage move it forward, and a load or an append
 * sets it to the page count.
 */
package com.quadebex.viewer.report.export.urf;

import excel.ExcelGraphics;

import model.BarcodeItem;
import model.BaseItem;
import model.BorderSet;
import model.CircleItem;
import model.ColorDef;
import model.DocumentModel;
import model.DrmItem;
import model.FontDef;
import model.ImageBlock;
import model.ImageRef;
import model.ItemList;
import model.LineItem;
import model.LineStyle;
import model.PageData;
import model.PictureItem;
import model.RectItem;
import model.TextItem;
import model.XmlAttributes;

import graphics.FallbackFontProvider;
import graphics.GraphicsUtils;
import util.ImageCodec;
import util.StyleUtil;

import device.ExtendedGraphics;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import com.quadebex.common.util.FontFactory;
import com.quadebex.common.util.MathUtil;
import com.quadebex.common.util.StringUtil;
import com.quadebex.common.util.XmlFileUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import codec.Base64Codec;
import render.DrmRenderer;
import table.TableGraphics;
import cell.CellGraphics;
import script.ScriptLoader;
import pdf.PdfGraphics;
import scriptmodel.ScriptRenderer;
import wrapper.Graphics2DWrapper;
import shape.ShapeGraphics;
import app.print.TextGraphics;
import line.LineGraphics;
import grid.GridGraphics;
import frame.FrameGraphics;
import base.ConnectorBase;
import com.quadebex.export.pptx.PptxGraphics;

/**
 * The setters and getters that forward to the model need a model to exist: the path-only
 * constructor leaves it null until loadDocument or loadFromReader succeeds, while the geometry
 * constructor builds an empty one at once.
 */
public class UbiDocument implements ConnectorBase {
    /**
     * A gap of 0 leaves no visible breaks, so outlineStroke draws a continuous line.
     */
    private final float[] dashPattern = new float[]{10.0F, 0.0F};
    /**
     * Half-unit stroke with round caps and joins, built from dashPattern in each constructor;
     * drawCircle hands it to Painter.drawOval as the outline stroke for circle items drawn through
     * Painter.
     */
    private final BasicStroke outlineStroke;
    /**
     * Page size and margins in model units. The geometry constructor takes them from its
     * arguments; after a load they are read back from the model, with the right and bottom margins
     * derived from the content sizes rather than stored.
     */
    private int pageWidth;
    private int pageHeight;
    private int rightMargin;
    private int bottomMargin;
    private int topMargin;
    private int leftMargin;
    /**
     * Path that names the input file for loads and the output files for saves; its directory plus
     * the separator found becomes the model's basePath, and its base name with the extension
     * replaced names each written file.
     */
    private String filePath;
    private DocumentModel model;
    /**
     * Number of pages recorded, written or loaded so far. writePageBytes writes page pageCursor +
     * 1, recordPage stores the advanced value as the model page number, and endPage and setSection
     * do nothing while it is negative.
     */
    private int pageCursor;
    private String creatorName;
    private String creatorVersion;
    private String documentName;
    /**
     * Font per font key, alive only between startFontCache and endFontCache inside drawPage; while
     * it is null getFont returns one fixed Dialog font for every key.
     */
    private Hashtable fontCache;
    /**
     * Image handed to DocGraphics by createPageGraphics; the path-only constructor leaves it null.
     */
    Image drawImage;
    /**
     * One-based page number last passed to drawPage. drawText substitutes it for the ^page^ token,
     * and table export uses it to drop repeating items after page 1.
     */
    private int currentPage;
    public String formName;
    /**
     * Copied into the model before every write and read back from it on load. In the plain
     * painting path of drawText it chooses unscaled coordinates with padding (true) or scaled
     * coordinates without padding (false).
     */
    private boolean autoLayout;
    /**
     * Set to true by both constructors and changed by nothing shown here; it is passed through as
     * the last argument of Painter.drawText.
     */
    private boolean excelExportLineItem;
    /**
     * True writes .urf names and passes each finished file to XmlFileUtil.encodeFile; false writes
     * plain .xml names and skips that step.
     */
    public boolean urfFormat;
    /**
     * Wraps single-file output, tree or streamed, in a GZIP stream; the split-page writer does not
     * look at it.
     */
    public boolean gzipOutput;
    /**
     * Makes save write one file per page, named with a _N suffix, instead of one file for the
     * whole document.
     */
    public boolean splitPages;
    /**
     * Makes the single-file save stream the model through writeContent followed by the DocInfo
     * elements instead of building a JDOM tree; it is also copied onto the model before every
     * write.
     */
    public boolean directWrite;
    /**
     * Copied onto the model before every write; nothing else here reads it.
     */
    public boolean compactMode;
    /**
     * Makes loadDocument parse the file with XmlFileUtil.readBinaryDocument instead of
     * readDocument; loadFromReader ignores it.
     */
    public boolean binaryRead;
    /**
     * Item type string kept here and forwarded to the model by setExcelOrgItemType; empty until
     * that setter runs.
     */
    private String excelOrgItemType;
    public boolean exportOnly;
    /**
     * Turned on by setPageRanges with a non-empty list. It enables the pageMap bookkeeping in
     * recordPage, the reordering in sortRepeatPages and the pageOrder lookup in drawPage.
     */
    public boolean exportAsOrgImage;
    /**
     * Vector of int[] {first, last} source page pairs, both ends inclusive; sortRepeatPages
     * interleaves the recorded copies of the pages inside each pair.
     */
    private Vector pageRanges;
    /**
     * Built by sortRepeatPages: entry n - 1 holds, as a String, the model page number that
     * drawPage shows as page n.
     */
    private Vector pageOrder;
    /**
     * Maps a source page number, as a String, to a Vector of the model page numbers recorded for
     * it, as Strings, in the order recordPage saw them.
     */
    private Hashtable pageMap;
    /**
     * Only matters for ExtendedGraphics targets: when true, image blocks other than type 2 are
     * rendered into an offscreen image and placed as one picture instead of being painted
     * directly.
     */
    public boolean directDraw;
    private UbiViewer viewer;
    /**
     * Becomes true once any appended or inserted document differs in page size, margins, creator
     * name or creator version; nothing shown sets it back to false.
     */
    private boolean formatDiffers;
    /**
     * True after a load that found DocInfo elements or after any appendDocument call.
     */
    private boolean hasDocInfo;
    /**
     * startIndexes, pageCounts and docNames are parallel lists with one entry per merged part: its
     * 1-based first page, its page count and its display name. writeDocInfo, getRangeBounds and
     * getDocName read them by the same index.
     */
    private Vector startIndexes;
    private Vector pageCounts;
    private Vector docNames;
    /**
     * Passed to Painter.drawText in the plain painting path of drawText; no other code here reads
     * it.
     */
    public boolean drawBorders;
    /**
     * Fonts handed to Painter.drawText in the plain painting path; null unless setFallbackFonts
     * supplies a provider.
     */
    public FallbackFontProvider fallbackFonts;
    /**
     * Highlighted text items that drawText painted during the last drawDocItems call, in drawing
     * order; null when that call drew none.
     */
    private ArrayList highlightItems;

    /**
     * Creates an empty shell for an existing file: sizes and margins are 0 and the model is null,
     * so loadDocument, loadFromReader or appendFile must run before model-backed methods are used.
     */
    public UbiDocument(String filePath) {
        // The stroke is built in the constructor body, after the field initializers have run, so
        // dashPattern is already filled when BasicStroke reads it.
        this.outlineStroke = new BasicStroke(0.5F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0F, this.dashPattern, 0.0F);
        this.currentPage = 1;
        this.formName = "Form";
        this.autoLayout = true;
        this.excelExportLineItem = true;
        this.urfFormat = true;
        this.gzipOutput = false;
        this.splitPages = false;
        this.directWrite = false;
        this.compactMode = false;
        this.binaryRead = false;
        this.excelOrgItemType = "";
        this.exportOnly = false;
        this.exportAsOrgImage = false;
        this.pageRanges = null;
        this.pageOrder = null;
        this.pageMap = null;
        this.directDraw = true;
        this.viewer = null;
        this.formatDiffers = false;
        this.hasDocInfo = false;
        this.drawBorders = false;
        this.fallbackFonts = null;
        this.highlightItems = null;
        this.filePath = filePath;
        this.drawImage = null;
        this.pageCursor = 0;
        this.leftMargin = 0;
        this.bottomMargin = 0;
        this.rightMargin = 0;
        this.pageHeight = 0;
        this.pageWidth = 0;
        this.model = null;
        this.fontCache = null;
        this.exportAsOrgImage = false;
        this.pageRanges = null;
    }

    /**
     * Starts a new document with an empty model carrying the given page size, margins, creator
     * name, creator version and description, and derives the model's base path from filePath.
     */
    public UbiDocument(Image drawImage, String filePath, int pageWidth, int pageHeight, int rightMargin, int bottomMargin, int topMargin, int leftMargin, String creatorName, String creatorVersion, String description) {
        this.outlineStroke = new BasicStroke(0.5F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0F, this.dashPattern, 0.0F);
        this.currentPage = 1;
        this.formName = "Form";
        this.autoLayout = true;
        this.excelExportLineItem = true;
        this.urfFormat = true;
        this.gzipOutput = false;
        this.splitPages = false;
        this.directWrite = false;
        this.compactMode = false;
        this.binaryRead = false;
        this.excelOrgItemType = "";
        this.exportOnly = false;
        this.exportAsOrgImage = false;
        this.pageRanges = null;
        this.pageOrder = null;
        this.pageMap = null;
        this.directDraw = true;
        this.viewer = null;
        this.formatDiffers = false;
        this.hasDocInfo = false;
        this.drawBorders = false;
        this.fallbackFonts = null;
        this.highlightItems = null;
        this.drawImage = drawImage;
        this.filePath = filePath;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.creatorName = creatorName;
        this.creatorVersion = creatorVersion;
        this.exportAsOrgImage = false;
        this.pageRanges = null;
        this.model = new DocumentModel();
        this.model.setWidth(pageWidth);
        this.model.setHeight(pageHeight);
        this.model.setLeftMargin(leftMargin);
        // Content height is the page height minus leftMargin and bottomMargin, and content width
        // below is the page width minus topMargin and rightMargin; loadDocument applies the
        // reverse of these same formulas to recover bottomMargin and rightMargin, so both places
        // must change together. Example: height 1000, leftMargin 30, bottomMargin 40 gives content
        // height 930.
        this.model.setContentHeight(pageHeight - (leftMargin + bottomMargin));
        this.model.setTopMargin(topMargin);
        this.model.setContentWidth(pageWidth - (topMargin + rightMargin));
        this.model.setCreatorName(creatorName);
        this.model.setCreatorVersion(creatorVersion);
        this.model.setDescription(description);
        this.fontCache = null;
        // A backslash is tried first, and the last slash only if the path has none; the base path
        // is the directory plus the separator found. Example: "C:\out\a.urf" gives "C:\out\",
        // "/tmp/a.urf" gives "/tmp/" and a bare "a.urf" the working folder "./".
        String separator = "\\";
        String directory = ".";
        int lastIndexOf = filePath.lastIndexOf(separator);
        if(lastIndexOf == -1) {
            separator = "/";
            lastIndexOf = filePath.lastIndexOf("/");
        }

        if(lastIndexOf > -1) {
            directory = filePath.substring(0, lastIndexOf);
        }

        this.model.basePath = directory + separator;
    }

    public final DocumentModel getModel() {
        return this.model;
    }

    public final void setZoom(int zoom) {
        this.model.setZoom(zoom);
    }

    /**
     * Asks the model each time, so the count includes pages merged by appendDocument; drawText
     * substitutes it for the ^totalpage^ token.
     */
    public final int getTotalPages() {
        return this.model.getPageCount();
    }

    public final void setIndent(int indent) {
        this.model.setIndent(indent);
    }

    public final void setPageAttributes(Hashtable attributes) {
        this.model.setPageAttributes(attributes);
    }

    public final void setPageStyles(Hashtable styles) {
        this.model.setPageStyles(styles);
    }

    public final String getDocumentName() {
        return this.documentName;
    }

    public final void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public final String getVersion() {
        return this.model.getCreatorVersion();
    }

    public final int getPageWidth() {
        return this.pageWidth;
    }

    public final int getPageHeight() {
        return this.pageHeight;
    }

    public final void setGridSize(int gridSize) {
        this.model.setGridSize(gridSize);
    }

    public final int getFooterOffset() {
        return this.model.getFooterOffset();
    }

    public final void setColumnCount(int columnCount) {
        this.model.setColumnCount(columnCount);
    }

    public final int getFooterHeight() {
        return this.model.getFooterHeight();
    }

    public final void setScale(double scale) {
        this.model.setScale(scale);
    }

    public final double getScale() {
        return this.model.getScale();
    }

    public final void setRatio(double ratio) {
        this.model.setRatio(ratio);
    }

    public final double getRatio() {
        return this.model.getRatio();
    }

    public final int getRightMargin() {
        return this.rightMargin;
    }

    public final int getBottomMargin() {
        return this.bottomMargin;
    }

    public final int getTopMargin() {
        return this.topMargin;
    }

    public final int getLeftMargin() {
        return this.leftMargin;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final void setBackgroundColor(Color color) {
        this.model.setBackgroundColor(color);
    }

    public final void setTemplate(String template) {
        this.model.setTemplate(template);
    }

    public final String getTitle() {
        return this.model.getTitle();
    }

    /**
     * Returns "" when no names were ever recorded or the stored name is null; an index past the
     * end of a non-null list still throws from Vector.get.
     */
    public final String getDocName(int index) {
        return this.docNames != null && this.docNames.get(index) != null?this.docNames.get(index).toString():"";
    }

    public final void setPageCursor(int pageCursor) {
        this.pageCursor = pageCursor;
    }

    public final int getPageCursor() {
        return this.pageCursor;
    }

    public final void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    public final void setFallbackFonts(FallbackFontProvider fallbackFonts) {
        this.fallbackFonts = fallbackFonts;
    }

    /**
     * A negative cursor, set through setPageCursor, turns off page closing in the model;
     * setSection below uses the same guard.
     */
    public final void endPage() {
        if(this.pageCursor >= 0) {
            this.model.endPage();
        }

    }

    public final void setSection(boolean startsSection, String name) {
        if(this.pageCursor >= 0) {
            this.model.setSection(startsSection, name);
        }

    }

    /**
     * A page number with no stored page reports false instead of throwing; getPageName likewise
     * returns "" for a missing page.
     */
    public final boolean isPageEnabled(int index) {
        PageData page = this.model.getPage(index);
        return page == null?false:page.isEnabled();
    }

    public final String getPageName(int index) {
        PageData page = this.model.getPage(index);
        return page == null?"":page.getName();
    }

    /**
     * Records that one more page was produced for the given source page. The cursor moves first,
     * so the value stored is the 1-based model page just produced.
     */
    public final void recordPage(int sourcePage) {
        ++this.pageCursor;
        String key = Integer.toString(sourcePage);
        // The map is kept only while page ranges are active; otherwise only the cursor moves.
        // Example from cursor 0: recordPage(1), recordPage(2), recordPage(1) leaves "1" mapped to
        // ["1", "3"] and "2" mapped to ["2"].
        if(this.exportAsOrgImage) {
            if(this.pageMap == null) {
                this.pageMap = new Hashtable();
                Vector pages = new Vector();
                pages.add(Integer.toString(this.pageCursor));
                this.pageMap.put(key, pages);
            } else {
                Vector pages = (Vector)this.pageMap.get(key);
                // A source page seen for the first time gets a new list under its key before the
                // model page number is added.
                if(pages == null) {
                    pages = new Vector();
                    this.pageMap.put(key, pages);
                }

                pages.add(Integer.toString(this.pageCursor));
            }
        }

    }

    /**
     * Writes the page after the cursor, page pageCursor + 1, into the caller's stream and then
     * advances the cursor, so repeated calls emit pages in order; returns the byte count for this
     * call.
     */
    public final long writePage(OutputStream stream, int part) {
        long written = this.writePageBytes(stream, part);
        ++this.pageCursor;
        return written;
    }

    /**
     * Moves the cursor without writing anything, so the next writePage skips one page.
     */
    public final void advancePage() {
        ++this.pageCursor;
    }

    /**
     * The type is stored even without a model but reaches the model only if one exists now; a load
     * after this call builds a new model that does not receive it.
     */
    public final void setExcelOrgItemType(String excelOrgItemType) {
        this.excelOrgItemType = excelOrgItemType;
        if(this.model != null) {
            this.model.setItemType(this.excelOrgItemType);
        }

    }

    public final boolean hasDocInfoFlag() {
        return this.hasDocInfo;
    }

    /**
     * Stored entries are Integer objects; their text is parsed back to int. There is no bounds
     * check, so an index past the recorded parts throws, and getPageCount below behaves the same.
     */
    public final int getStartIndex(int index) {
        return Integer.parseInt(this.startIndexes.get(index).toString());
    }

    public final int getPageCount(int index) {
        return Integer.parseInt(this.pageCounts.get(index).toString());
    }

    /**
     * Writes one self-closing DocInfo element per recorded part, with the name passed through
     * XMLOutputter's attribute escaping so quotes and ampersands stay valid XML. Nothing is
     * written unless both startIndexes and pageCounts exist, and docNames must then hold at least
     * as many entries. Example: a part starting at page 6 with 3 pages named B gives <DocInfo
     * startindex="6" pagecount="3" docname="B"/>.
     */
    private void writeDocInfo(Writer writer) throws IOException {
        if(this.startIndexes != null && this.pageCounts != null) {
            for(int i = 0; i < this.startIndexes.size(); ++i) {
                int startIndex = Integer.parseInt(this.startIndexes.get(i).toString());
                int pageCount = Integer.parseInt(this.pageCounts.get(i).toString());
                String docName = this.docNames.get(i).toString();
                writer.write("<DocInfo ");
                writer.write("startindex=\"" + startIndex + "\" ");
                writer.write("pagecount=\"" + pageCount + "\" ");
                writer.write("docname=\"" + new XMLOutputter().escapeAttributeEntities(docName) + "\"");
                writer.write("/>\n");
            }

        }
    }

    /**
     * Chooses the per-page writer or the single-file writer. Split output writes no DocInfo
     * elements and ignores gzipOutput; single-file output honours both directWrite and gzipOutput.
     */
    public final void save() throws IOException {
        if(this.splitPages) {
            this.writeSplitXml();
        } else {
            this.writeSingleXml();
        }

    }

    public final Graphics2D createPageGraphics() {
        return new DocGraphics(this.model, this.drawImage);
    }

    public final String[] getPageNames(boolean bySection) {
        PageNamer namer = new PageNamer(this, this.model, "", bySection);
        namer.setDocumentName(this.documentName);
        return namer.getPageNames();
    }

    /**
     * exportPages and exportTemplate differ only in the helper: PageNamer or PageWriter, each
     * given this document, its model, the target path, the bySection flag and the document name
     * before export(from, to, urf) runs.
     */
    public final void exportPages(String path, int from, int to, boolean bySection, boolean urf) throws IOException {
        PageNamer namer = new PageNamer(this, this.model, path, bySection);
        namer.setDocumentName(this.documentName);
        namer.export(from, to, urf);
    }

    public final void exportTemplate(String path, int from, int to, boolean bySection, boolean urf) throws IOException {
        PageWriter writer = new PageWriter(this, this.model, path, bySection);
        writer.setDocumentName(this.documentName);
        writer.export(from, to, urf);
    }

    /**
     * Writes every page into its own Doc root and its own file. Names add _N, counted from 1, to
     * the base name: "C:\out\report.urf" yields "C:\out\report_1.urf", "C:\out\report_2.urf" and
     * so on, with .xml names when urfFormat is false.
     */
    private final void writeSplitXml() {
        String extension = ".urf";
        String directory = ".";
        String fileName = this.filePath;
        if(!this.urfFormat) {
            extension = ".xml";
        }

        // Same separator rule as the geometry constructor: the last backslash is used if there is
        // one, otherwise the last forward slash; with neither, the directory is "." and the whole
        // path is the file name.
        String separator = "\\";
        int lastIndexOf = this.filePath.lastIndexOf(separator);
        if(lastIndexOf == -1) {
            separator = "/";
            lastIndexOf = this.filePath.lastIndexOf("/");
        }

        if(lastIndexOf > -1) {
            directory = this.filePath.substring(0, lastIndexOf);
            fileName = this.filePath.substring(lastIndexOf + 1, this.filePath.length());
        }

        // The model holds its own copies of these flags and the base path, so they are pushed onto
        // it before any page is written.
        this.model.setAutoLayout(this.autoLayout);
        this.model.directWrite = this.directWrite;
        this.model.basePath = directory + separator;
        this.model.compactMode = this.compactMode;

        for(int i = 0; i < this.model.getPageCount(); ++i) {
            // The base name is everything before the last dot; a file name without a dot makes
            // substring throw, and the exception leaves this method before the first file is
            // opened.
            String baseName = fileName.substring(0, fileName.lastIndexOf("."));
            String outputPath = directory + separator + baseName + "_" + (i + 1) + extension;
            PageData page = this.model.getPage(i + 1);
            Element root = new Element("Doc");
            Document document = new Document(root);
            this.model.writePage(root, page);

            // An exception from one page is caught inside the loop, so that page's file may be
            // missing or incomplete while the remaining pages are still written, and save reports
            // nothing.
            try (FileOutputStream stream = new FileOutputStream(outputPath)) {
                XMLOutputter outputter = new XMLOutputter("  ", true);
                OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                outputter.output(document, writer);
                writer.close();
                // Encoding runs on the finished file, after the writer is closed; closing the
                // writer also flushes and closes the file stream under it.
                if(this.urfFormat) {
                    XmlFileUtil.encodeFile(outputPath);
                }
            } catch (Exception e) {
                ;
            }
        }

        // Only directWrite on the model is reset after the loop; the other copied settings keep
        // the values pushed above.
        this.model.directWrite = false;
    }

    /**
     * With directWrite the document is streamed by writeWithDocInfo; otherwise the whole document
     * is built as one JDOM tree under a Doc root and printed with two-space indentation and new
     * lines.
     */
    private final void writeSingleXml() throws IOException {
        if(this.directWrite) {
            this.writeWithDocInfo();
        } else {
            Element root = new Element("Doc");
            Document document = new Document(root);
            String extension = ".urf";
            String directory = ".";
            String fileName = this.filePath;
            if(!this.urfFormat) {
                extension = ".xml";
            }

            String separator = "\\";
            int lastIndexOf = this.filePath.lastIndexOf(separator);
            if(lastIndexOf == -1) {
                separator = "/";
                lastIndexOf = this.filePath.lastIndexOf("/");
            }

            if(lastIndexOf > -1) {
                directory = this.filePath.substring(0, lastIndexOf);
                fileName = this.filePath.substring(lastIndexOf + 1, this.filePath.length());
            }

            this.model.directWrite = this.directWrite;
            this.model.compactMode = this.compactMode;
            this.model.basePath = directory + separator;
            this.model.setAutoLayout(this.autoLayout);
            // The tree is complete before the output file is opened, so an exception while
            // building it leaves any existing output file untouched.
            this.model.writeDocument(root);
            FileOutputStream stream = null;

            try {
                XMLOutputter outputter = new XMLOutputter("  ", true);
                // The output name is the base name plus .urf or .xml, whatever extension the path
                // had: "/tmp/report.dat" becomes "/tmp/report.urf", or "/tmp/report.xml" when
                // urfFormat is false.
                String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                String outputPath = directory + separator + baseName + extension;
                stream = new FileOutputStream(outputPath);
                // With gzipOutput the XML is compressed on the way out; closing the writer closes
                // the GZIP stream, which writes its trailer before the file stream is closed.
                if(this.gzipOutput) {
                    GZIPOutputStream gzipStream = new GZIPOutputStream(stream);
                    OutputStreamWriter writer = new OutputStreamWriter(gzipStream, "UTF-8");
                    outputter.output(document, writer);
                    writer.close();
                    gzipStream.close();
                    stream.close();
                } else {
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                    outputter.output(document, writer);
                    writer.close();
                }

                // The file is encoded only after it has been fully written and closed, so
                // XmlFileUtil.encodeFile sees the complete XML.
                if(this.urfFormat) {
                    XmlFileUtil.encodeFile(outputPath);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if(stream != null) {
                    stream.close();
                }
            }
        }

    }

    /**
     * Streams page pageCursor + 1 into the caller's stream and returns the bytes counted: the
     * length of the XML declaration when it is written, plus whatever model.writePage reports for
     * the page.
     */
    private final long writePageBytes(OutputStream stream, int part) {
        String extension = ".urf";
        String directory = ".";
        String fileName = this.filePath;
        if(!this.urfFormat) {
            String xmlExtension = ".xml";
        }

        String separator = "\\";
        int lastIndexOf = this.filePath.lastIndexOf(separator);
        if(lastIndexOf == -1) {
            separator = "/";
            lastIndexOf = this.filePath.lastIndexOf("/");
        }

        if(lastIndexOf > -1) {
            directory = this.filePath.substring(0, lastIndexOf);
            this.filePath.substring(lastIndexOf + 1, this.filePath.length());
        }

        this.model.setAutoLayout(this.autoLayout);
        this.model.directWrite = this.directWrite;
        this.model.basePath = directory + separator;
        this.model.compactMode = this.compactMode;
        // Unlike the file writers, this path also gives the model the viewer before the page is
        // written.
        this.model.setViewer(this.viewer);
        PageData page = this.model.getPage(this.pageCursor + 1);
        long written = 0L;

        try {
            // The XML declaration goes out only for the first page's first part, so a stream fed
            // page by page receives it once. Example: cursor 0 and part 0 add the 39-byte
            // declaration to the count.
            if(this.pageCursor == 0 && part == 0) {
                byte[] header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8");
                written += (long)header.length;
                stream.write(header);
            }

            // part == 0 is passed to model.writePage as its boolean flag; the returned count is
            // added to the total.
            written += this.model.writePage(stream, page, part == 0);
        } catch (Exception e) {
            ;
        }

        return written;
    }

    /**
     * Streams the model content, then one DocInfo element per recorded range, then the closing Doc
     * tag. Errors reach the caller; the file is closed either way.
     */
    private final void writeWithDocInfo() throws IOException {
        String extension = ".urf";
        String directory = ".";
        String fileName = this.filePath;
        if(!this.urfFormat) {
            extension = ".xml";
        }

        String separator = "\\";
        int lastIndexOf = this.filePath.lastIndexOf(separator);
        if(lastIndexOf == -1) {
            separator = "/";
            lastIndexOf = this.filePath.lastIndexOf("/");
        }

        if(lastIndexOf > -1) {
            directory = this.filePath.substring(0, lastIndexOf);
            fileName = this.filePath.substring(lastIndexOf + 1, this.filePath.length());
        }

        // The streamed writer pushes the same settings as the tree writer, and the viewer as well,
        // before opening the file.
        this.model.directWrite = this.directWrite;
        this.model.compactMode = this.compactMode;
        this.model.basePath = directory + separator;
        this.model.setAutoLayout(this.autoLayout);
        this.model.setViewer(this.viewer);
        FileOutputStream stream = null;

        try {
            String baseName = fileName.substring(0, fileName.lastIndexOf("."));
            String outputPath = directory + separator + baseName + extension;
            stream = new FileOutputStream(outputPath);
            // The gzip and plain branches write the same sequence: declaration, model content,
            // DocInfo elements, closing tag; only the stream wrapper differs.
            if(this.gzipOutput) {
                GZIPOutputStream gzipStream = new GZIPOutputStream(stream);
                OutputStreamWriter writer = new OutputStreamWriter(gzipStream, "UTF-8");
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                this.model.writeContent(writer);
                this.writeDocInfo(writer);
                // The closing Doc tag is written after the DocInfo elements, so they end up as the
                // last children inside the root.
                writer.write("</Doc>\n");
                writer.close();
                gzipStream.close();
                stream.close();
            } else {
                OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                this.model.writeContent(writer);
                this.writeDocInfo(writer);
                writer.write("</Doc>\n");
                writer.close();
            }

            if(this.urfFormat) {
                XmlFileUtil.encodeFile(outputPath);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if(stream != null) {
                stream.close();
            }
        }

    }

    /**
     * Reads filePath, replaces the model with one built from the root element, then copies page
     * size, margins, layout flag, creator data and document name back into this object. Any
     * exception is printed and false is returned; by then the model may already have been
     * replaced.
     */
    public final boolean loadDocument() {
        try {
            String directory = ".";
            String separator = "\\";
            int lastIndexOf = this.filePath.lastIndexOf(separator);
            if(lastIndexOf == -1) {
                separator = "/";
                lastIndexOf = this.filePath.lastIndexOf("/");
            }

            if(lastIndexOf > -1) {
                directory = this.filePath.substring(0, lastIndexOf);
            }

            // The file's directory plus separator is handed to fromElement together with the root
            // element.
            String basePath = directory + separator;
            Document document;
            // binaryRead picks the parser; both return a JDOM Document whose root is the Doc
            // element.
            if(!this.binaryRead) {
                document = XmlFileUtil.readDocument(this.filePath);
            } else {
                document = XmlFileUtil.readBinaryDocument(this.filePath);
            }

            this.model = DocumentModel.fromElement(document.getRootElement(), basePath);
            this.model.setViewer(this.viewer);
            List docInfos = document.getRootElement().getChildren("DocInfo");
            // DocInfo children come from merged documents; without them the three part lists and
            // hasDocInfo keep whatever values they held before this load.
            if(docInfos.size() > 0) {
                this.hasDocInfo = true;
                this.startIndexes = new Vector();
                this.pageCounts = new Vector();
                this.docNames = new Vector();
                String previousName = "";

                for(int i = 0; i < docInfos.size(); ++i) {
                    Element docInfo = (Element)docInfos.get(i);
                    int startIndex = XmlAttributes.getInt(docInfo, "startindex");
                    int pageCount = XmlAttributes.getInt(docInfo, "pagecount");
                    String docName = XmlAttributes.getString(docInfo, "docname");
                    // repeated names get the position appended so they stay distinct
                    if(docName != null && !docName.equals("")) {
                        // Only a name equal to the one just before it is changed: "A", "A", "B",
                        // "A" becomes "A", "A1", "B", "A". Empty or missing names are stored as
                        // they are and do not change the name compared against.
                        if(previousName.equals(docName)) {
                            docName = previousName + i;
                        } else {
                            previousName = docName;
                        }
                    }

                    // Stored as Integer objects; getStartIndex and getPageCount parse their text
                    // back into int.
                    this.startIndexes.add(new Integer(startIndex));
                    this.pageCounts.add(new Integer(pageCount));
                    this.docNames.add(docName);
                }
            }

            this.pageWidth = this.model.getWidth();
            this.pageHeight = this.model.getHeight();
            this.autoLayout = this.model.isAutoLayout();
            this.topMargin = this.model.getTopMargin();
            this.leftMargin = this.model.getLeftMargin();
            // Reverse of the content sizes set by the geometry constructor. Example: width 800,
            // topMargin 20, content width 740 gives rightMargin 40; the bottom margin below is
            // derived the same way from the height.
            this.rightMargin = this.pageWidth - (this.topMargin + this.model.getContentWidth());
            this.bottomMargin = this.pageHeight - (this.leftMargin + this.model.getContentHeight());
            // The cursor starts at the loaded page count, which is also how appendDocument leaves
            // it after a merge.
            this.pageCursor = this.model.getPageCount();
            this.creatorName = this.model.getCreatorName();
            this.creatorVersion = this.model.getCreatorVersion();
            this.documentName = this.model.getDocumentName();
            return true;
        } catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
    }

    /**
     * Same steps as loadDocument, but the XML comes from the reader, binaryRead is ignored and a
     * failure returns false without printing. filePath must still be set, because the base path is
     * taken from it.
     */
    public final boolean loadFromReader(StringReader reader) {
        try {
            String directory = ".";
            String separator = "\\";
            // With filePath null this lookup throws, and the method returns false before reading
            // anything from the reader.
            int lastIndexOf = this.filePath.lastIndexOf(separator);
            if(lastIndexOf == -1) {
                separator = "/";
                lastIndexOf = this.filePath.lastIndexOf("/");
            }

            if(lastIndexOf > -1) {
                directory = this.filePath.substring(0, lastIndexOf);
            }

            String basePath = directory + separator;
            Document document = XmlFileUtil.readDocument(reader);
            this.model = DocumentModel.fromElement(document.getRootElement(), basePath);
            this.model.setViewer(this.viewer);

            List docInfos = document.getRootElement().getChildren("DocInfo");
            if(docInfos.size() > 0) {
                this.hasDocInfo = true;
                this.startIndexes = new Vector();
                this.pageCounts = new Vector();
                this.docNames = new Vector();
                String previousName = "";

                for(int i = 0; i < docInfos.size(); ++i) {
                    Element docInfo = (Element)docInfos.get(i);
                    int startIndex = XmlAttributes.getInt(docInfo, "startindex");
                    int pageCount = XmlAttributes.getInt(docInfo, "pagecount");
                    String docName = XmlAttributes.getString(docInfo, "docname");
                    if(docName != null && !docName.equals("")) {
                        if(previousName.equals(docName)) {
                            docName = previousName + i;
                        } else {
                            previousName = docName;
                        }
                    }

                    this.startIndexes.add(new Integer(startIndex));
                    this.pageCounts.add(new Integer(pageCount));
                    this.docNames.add(docName);
                }
            }

            this.pageWidth = this.model.getWidth();
            this.pageHeight = this.model.getHeight();
            this.autoLayout = this.model.isAutoLayout();
            this.topMargin = this.model.getTopMargin();
            this.leftMargin = this.model.getLeftMargin();
            this.rightMargin = this.pageWidth - (this.topMargin + this.model.getContentWidth());
            this.bottomMargin = this.pageHeight - (this.leftMargin + this.model.getContentHeight());
            this.pageCursor = this.model.getPageCount();
            this.creatorName = this.model.getCreatorName();
            this.creatorVersion = this.model.getCreatorVersion();
            this.documentName = this.model.getDocumentName();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final String getCreatorVersion() {
        return this.creatorVersion;
    }

    public final String getCreatorName() {
        return this.creatorName;
    }

    public final int getModelTop() {
        return this.model.getTopMargin();
    }

    public final int getModelLeft() {
        return this.model.getLeftMargin();
    }

    public final int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Draws one page: remembers its number for page-number text, opens a fresh font cache, picks
     * the stored page and closes the cache afterwards, so a font built for one page or scale is
     * not reused on the next.
     */
    public final void drawPage(Graphics2D graphics, double scale, int pageNumber) {
        this.currentPage = pageNumber;
        this.startFontCache();
        PageData page;
        // With page ranges active, page n shows the model page stored at pageOrder[n - 1]. A
        // missing list, a list that is too short or an entry that does not parse falls back to n
        // itself, and a null entry keeps n as well. Example: pageOrder ["1", "3", "2", "4"] makes
        // page 2 show model page 3.
        if(this.exportAsOrgImage) {
            int sourcePage = pageNumber;

            try {
                if(this.pageOrder.get(pageNumber - 1) != null) {
                    sourcePage = Integer.parseInt(this.pageOrder.get(pageNumber - 1).toString());
                }
            } catch (Exception e) {
                sourcePage = pageNumber;
            }

            page = this.model.getPage(sourcePage);
        } else {
            page = this.model.getPage(pageNumber);
        }

        this.drawDocItems(graphics, scale, page);
        this.endFontCache();
    }

    /**
     * Paints one page's items in list order and then its image blocks over them. It accepts any
     * Graphics2D, but unless it runs inside drawPage the font cache is null and getFont returns
     * one fixed Dialog font for every text item.
     */
    public final void drawDocItems(Graphics2D graphics, double scale, PageData page) {
        ItemList items = page.getItems();
        BaseItem voiceImage = null;
        // The highlight list is cleared at the start of every call, so it only ever describes the
        // page drawn last.
        this.highlightItems = null;
        // Only ExtendedGraphics targets get the page background filled first; exporters and other
        // targets start without it.
        if(graphics instanceof ExtendedGraphics && page.getBackground() != null) {
            Painter.fillRect(graphics, 0.0D, 0.0D, page.getWidth(), page.getHeight(), page.getBackground());
        }

        for(int i = 0; i < items.size(); ++i) {
            BaseItem item = (BaseItem)items.get(i);
            if(item.isVisible()) {
                // The condition reduces to repeat type 2 without the fixed flag. Such items are
                // rewritten to -1 on the item itself, so the change stays for later draws of the
                // same page.
                if((item.getRepeatType() != 2 || !item.isRepeatFixed()) && item.getRepeatType() == 2) {
                    item.setRepeatType(-1);
                }

                // table export draws repeated items only once, on the first page
                if(!(graphics instanceof TableGraphics) || this.currentPage <= 1 || item.getRepeatType() == -1 || item.getRepeatType() == 2) {
                    if(item.getType().equals("UbiTextItem")) {
                        TextItem textItem = (TextItem)item;
                        // Fixed repeating text (type 2 with the fixed flag) on targets other than
                        // ExtendedGraphics is drawn as text only on targets outside the listed
                        // exporters; those exporters receive it as an image from drawTextAsImage,
                        // and such items are not collected as highlights.
                        if(item.getRepeatType() == 2 && item.isRepeatFixed() && !(graphics instanceof ExtendedGraphics)) {
                            if(!(graphics instanceof TextGraphics) && !(graphics instanceof ExcelGraphics) && !(graphics instanceof CellGraphics) && !(graphics instanceof ShapeGraphics) && !(graphics instanceof GridGraphics) && !(graphics instanceof TableGraphics) && !(graphics instanceof PptxGraphics) && !(graphics instanceof FrameGraphics) && !(graphics instanceof LineGraphics)) {
                                this.drawText(graphics, scale, textItem);
                                if(textItem.isHighlighted()) {
                                    if(this.highlightItems == null) {
                                        this.highlightItems = new ArrayList();
                                    }

                                    this.highlightItems.add(textItem);
                                }
                            } else {
                                this.drawTextAsImage(graphics, scale, textItem);
                            }
                        } else {
                            this.drawText(graphics, scale, textItem);
                            // A highlighted text item is added to the list after drawText has
                            // painted it, so getHighlightItems reports items in the order they
                            // were drawn.
                            if(textItem.isHighlighted()) {
                                if(this.highlightItems == null) {
                                    this.highlightItems = new ArrayList();
                                }

                                this.highlightItems.add(textItem);
                            }
                        }
                    } else if(item.getType().equals("UbiCircleItem")) {
                        this.drawCircle(graphics, scale, (CircleItem)item);
                    } else if(item.getType().equals("UbiLineItem")) {
                        this.drawLine(graphics, scale, (LineItem)item);
                    } else if(item.getType().equals("UbiRectangleItem")) {
                        this.drawRect(graphics, scale, (RectItem)item);
                    } else if(item.getType().equals("UbiBarcodeItem")) {
                        this.drawBarcode(graphics, scale, (BarcodeItem)item);
                    } else if(item.getType().equals("UbiImageItem")) {
                        // An image whose key contains "voiceye" is held back instead of drawn, and
                        // continue also skips the voice-text step for it; if several such images
                        // exist only the last one is kept.
                        if(((PictureItem)item).getImageKey().indexOf("voiceye") != -1) {
                            voiceImage = item;
                            continue;
                        }

                        this.drawPictureItem(graphics, scale, (PictureItem)item);
                    } else if(item.getType().equals("UbiDrmItem")) {
                        // The DRM item is given the page's index in addition to the scale.
                        this.drawDrm(graphics, page.getIndex(), scale, (DrmItem)item);
                    }

                    // For a voice-enabled viewer on an ExtendedGraphics target, every drawn item
                    // with voice data registers its unscaled bounds, its voice text and, for text
                    // items, its text with the viewer's voice helper.
                    if(this.viewer != null && graphics instanceof ExtendedGraphics && this.viewer.isVoiceye && item.hasVoice()) {
                        String voiceText = item.getVoiceText();
                        String text = item instanceof TextItem?((TextItem)item).getText():"";
                        this.viewer.getVoiceHelper().addText(item.getX(), item.getY(), item.getWidth(), item.getHeight(), voiceText, text);
                    }
                }
            }
        }

        // The held-back image is drawn after all items, and only when the voice helper accepts the
        // page count, the page index and the image's path joined to the model's basePath.
        if(this.viewer != null && this.viewer.isVoiceye && graphics instanceof ExtendedGraphics && voiceImage != null) {
            ImageRef imageRef = this.model.getImageRef(((PictureItem)voiceImage).getImageKey());
            if(this.viewer.getVoiceHelper().registerImage(this.model.getPageCount(), page.getIndex(), this.model.basePath + imageRef.getPath())) {
                this.drawPicture(graphics, scale, true, (PictureItem)voiceImage);
            }
        }

        // Image blocks come after every item, so they paint over items sharing the same area; each
        // block receives the viewer before it is drawn.
        ItemList blocks = page.getImageBlocks();

        for(int i = 0; i < blocks.size(); ++i) {
            ImageBlock block = (ImageBlock)blocks.get(i);
            block.setViewer(this.viewer);
            this.drawImageBlock(graphics, scale, block);
        }

    }

    /**
     * Draws one text item: the box is scaled, page tokens are substituted, and the text goes to
     * the branch whose exporter class the target belongs to, tested in the order below; any other
     * target is painted here with background, borders, checkbox, highlight and link handling.
     */
    private final void drawText(Graphics2D graphics, double scale, TextItem item) {
        double x = item.getX() * scale;
        double y = item.getY() * scale;
        double width = item.getWidth() * scale;
        double height = item.getHeight() * scale;
        // For cell and table exports, items with repeat type -1 move up by the model's footer
        // offset.
        if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterOffset() > 0 && item.getRepeatType() == -1) {
            y -= (double)this.model.getFooterOffset();
        }

        // Items with repeat type 1 move up by the page height less the footer height, content
        // height and left margin, clamped at 0. Example: height 1000, footer 50, content 900,
        // leftMargin 30 moves them up by 20.
        if((graphics instanceof TableGraphics || graphics instanceof CellGraphics) && this.model.getFooterHeight() > 0 && item.getRepeatType() == 1) {
            y -= (double)(this.model.getHeight() - (this.model.getFooterHeight() + this.model.getContentHeight() + this.model.getLeftMargin()));
            if(y < 0.0D) {
                y = 0.0D;
            }
        }

        String text = item.getText();
        String totalPageText = "";
        String pageText = "";
        // ^totalpage^ is replaced on every target except a Graphics2DWrapper, where it is replaced
        // only when the viewer is an e-form viewer. Example: 12 pages turn "of ^totalpage^" into
        // "of 12".
        if(text.indexOf("^totalpage^") >= 0 && (!(graphics instanceof Graphics2DWrapper) || this.viewer != null && this.viewer.isEForm)) {
            totalPageText = "" + this.getTotalPages();
        }

        if(totalPageText != "") {
            text = StringUtil.replace(text, "^totalpage^", totalPageText);
        }

        int pageIndex;
        // ^page^ takes the number drawPage last stored, which is the displayed page number even
        // when drawPage mapped it to another stored page.
        if((pageIndex = text.indexOf("^page^")) >= 0) {
            pageText = "" + this.currentPage;
        }

        if(pageText != "") {
            if(pageIndex > 0) {
                // digits directly before ^page^ are an offset added to the page number
                int numberStart = 0;

                // The scan walks left from the token while the characters are digits. Example:
                // "Page 10^page^" on page 3 finds offset "10" and gives "Page 13"; "2^page^" is
                // all digits up to the start, so numberStart stays 0 and the result is the page
                // number plus 2.
                for(int i = pageIndex - 1; i >= 0; --i) {
                    if(text.charAt(i) > '9' || text.charAt(i) < '0') {
                        numberStart = i + 1;
                        break;
                    }
                }

                String offset = text.substring(numberStart, pageIndex);
                // No digits before the token means an offset of 0. This branch rewrites only the
                // first token, and a digit run too long for an int makes parseInt throw.
                if(offset.equals("")) {
                    offset = "0";
                }

                String pageNumber = String.valueOf(Integer.parseInt(offset) + this.currentPage);
                text = text.substring(0, numberStart) + pageNumber + text.substring(pageIndex + "^page^".length());
            } else {
                text = StringUtil.replace(text, "^page^", pageText);
            }
        }

        FontDef fontDef = this.model.getFontDef(item.getFontKey());
        // Excel receives colour, wrap, font, alignment, overflow, format type, pattern, background
        // for opaque items and the item's border converted by StyleUtil, all before the single
        // drawCell call.
        if(graphics instanceof ExcelGraphics) {
            ExcelGraphics excel = (ExcelGraphics)graphics;
            excel.setTextColor(this.getColor(item.getTextColor()));
            excel.setWordWrap(item.isWordWrap());
            excel.setFont(FontFactory.createFont(fontDef.getName(), fontDef.getStyle(), fontDef.getSize()));
            excel.setHAlign(item.getHAlign());
            excel.setVAlign(item.getVAlign());
            excel.setOverflowMode(item.getOverflowMode());
            excel.setValueType(item.getFormatType());
            excel.setFormatPattern(item.getFormatPattern());
            if(!item.isTransparent()) {
                excel.setBackground(this.getColor(item.getBackgroundColor()));
            }

            excel.setBorder(StyleUtil.toExcelBorder(this.model.getBorderAttributes(item.getBorderKey())));
            // Cell content is chosen in three steps: an item with an empty value writes the
            // substituted text; when the viewer's excelOrgItemType flag is set and the format type
            // is not NUMBER, the text is written too; otherwise the raw value is written unless
            // the pattern holds a date or time token.
            if(item.getValue().equals("")) {
                excel.drawCell(x, y, width, height, text);
            } else if(this.viewer.excelOrgItemType && !"NUMBER".equalsIgnoreCase(item.getFormatType())) {
                excel.drawCell(x, y, width, height, text);
            } else {
                String pattern = item.getFormatPattern();
                // Any of these substrings marks a date or time pattern; because single M and D are
                // in the list, any pattern containing either letter counts. Example: "#,##0"
                // writes the raw value for the exporter to format, while "YYYY-MM-DD" clears the
                // pattern and writes the text already formatted.
                if(pattern.indexOf("YYYY") == -1 && pattern.indexOf("YY") == -1 && pattern.indexOf("JJJ") == -1 && pattern.indexOf("MMMM") == -1 && pattern.indexOf("MMM") == -1 && pattern.indexOf("MM") == -1 && pattern.indexOf("M") == -1 && pattern.indexOf("DDDD") == -1 && pattern.indexOf("DDD") == -1 && pattern.indexOf("DDDDKR") == -1 && pattern.indexOf("DDDKR") == -1 && pattern.indexOf("DD") == -1 && pattern.indexOf("D") == -1 && pattern.indexOf("HH") == -1 && pattern.indexOf("MI") == -1 && pattern.indexOf("SS") == -1) {
                    excel.drawCell(x, y, width, height, item.getValue());
                } else {
                    // The pattern is cleared so the exporter does not apply it again to text that
                    // is already formatted.
                    excel.setFormatPattern("");
                    excel.drawCell(x, y, width, height, text);
                }
            }
        } else if(graphics instanceof TextGraphics) {
            TextGraphics textGraphics = (TextGraphics)graphics;
            textGraphics.setPenColor(this.getColor(item.getTextColor()));
            textGraphics.setFontDetails(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            textGraphics.setHAlign(item.getHAlign());
            textGraphics.setVAlign(item.getVAlign());
            textGraphics.setDrawType(item.getFormatType());
            textGraphics.setNumberFormat(item.getFormatPattern());
            if(!item.isTransparent()) {
                textGraphics.setBackground(this.getColor(item.getBackgroundColor()));
            }

            textGraphics.setStyleMap(this.model.getBorderAttributes(item.getBorderKey()));
            if(item.getValue().equals("")) {
                textGraphics.addText(x, y, width, height, text);
            } else if(this.viewer.excelOrgItemType && !"NUMBER".equalsIgnoreCase(item.getFormatType())) {
                textGraphics.addText(x, y, width, height, text);
            } else {
                String pattern = item.getFormatPattern();
                if(pattern.indexOf("YYYY") == -1 && pattern.indexOf("YY") == -1 && pattern.indexOf("JJJ") == -1 && pattern.indexOf("MMMM") == -1 && pattern.indexOf("MMM") == -1 && pattern.indexOf("MM") == -1 && pattern.indexOf("M") == -1 && pattern.indexOf("DDDD") == -1 && pattern.indexOf("DDD") == -1 && pattern.indexOf("DDDDKR") == -1 && pattern.indexOf("DDDKR") == -1 && pattern.indexOf("DD") == -1 && pattern.indexOf("D") == -1 && pattern.indexOf("HH") == -1 && pattern.indexOf("MI") == -1 && pattern.indexOf("SS") == -1) {
                    textGraphics.addText(x, y, width, height, item.getValue());
                } else {
                    textGraphics.addText(x, y, width, height, text);
                }
            }
        } else if(graphics instanceof PdfGraphics) {
            PdfGraphics pdf = (PdfGraphics)graphics;
            pdf.resetStyle();
            pdf.setTextColor(this.getColor(item.getTextColor()));
            pdf.setFontInfo(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            pdf.setHAlign(item.getHAlign());
            pdf.setVAlign(item.getVAlign());
            if(!item.isTransparent()) {
                pdf.setBackground(this.getColor(item.getBackgroundColor()));
            }

            pdf.setWordWrap(item.isWordWrap());
            pdf.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
            pdf.drawText(x, y, width, height, text, "", 0, item.getPaddingLeft(), item.getPaddingRight(), item.getPaddingTop(), item.getPaddingBottom());
        } else if(graphics instanceof CellGraphics) {
            CellGraphics cell = (CellGraphics)graphics;
            cell.resetStyle();
            cell.setTextColor(this.getColor(item.getTextColor()));
            cell.setFontInfo(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            cell.setHAlign(item.getHAlign());
            cell.setVAlign(item.getVAlign());
            if(!item.isTransparent()) {
                cell.setBackground(this.getColor(item.getBackgroundColor()));
            }

            cell.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
            cell.setShrinkToFit(item.isShrinkToFit());
            cell.setTextDirection(item.getTextDirection());
            cell.setWordWrap(item.isWordWrap());
            cell.setLineSpacing(item.getLineSpacing());
            cell.setRotation(item.getRotation());
            cell.setLetterSpacing(item.getLetterSpacing());
            // A no-fill item passes a null fill colour; otherwise the item's own fill colour is
            // set, and the fill style and alpha follow in both cases.
            if(item.isNoFill()) {
                cell.setFillColor(null);
            } else {
                cell.setFillColor(item.getFillColor());
            }

            cell.setFillStyle(item.getFillStyle());
            cell.setFillAlpha(item.getFillAlpha());
            cell.drawText(x, y, width, height, text, "", item.getTextEffect(), item.getPaddingLeft(), item.getPaddingRight(), item.getPaddingTop(), item.getPaddingBottom(), item.getOverflowMode(), item.isShrinkToFit(), item.getHAlign(), item.getVAlign(), item.getRepeatType());
        } else if(graphics instanceof PptxGraphics) {
            PptxGraphics pptx = (PptxGraphics)graphics;
            pptx.resetStyle();
            pptx.setTextColor(this.getColor(item.getTextColor()));
            pptx.setFontInfo(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            pptx.setHAlign(item.getHAlign());
            pptx.setVAlign(item.getVAlign());
            // PPTX, shape, grid, line and table exports receive transparency as a flag and the
            // background colour in every case, whereas PDF, cell, Excel, text and frame exports
            // set a background only for opaque items.
            pptx.setTransparent(item.isTransparent());
            pptx.setBackground(this.getColor(item.getBackgroundColor()));
            pptx.setWordWrap(item.isWordWrap());
            pptx.setRotation(item.getRotation());
            pptx.setLineSpacing(item.getLineSpacing());
            pptx.setOverflowMode(item.getOverflowMode());
            pptx.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
            pptx.drawText(x, y, width, height, text, "", item.getTextEffect(), item.getPaddingLeft(), item.getPaddingRight(), item.getPaddingTop(), item.getPaddingBottom());
        } else if(graphics instanceof ShapeGraphics) {
            ShapeGraphics shape = (ShapeGraphics)graphics;
            shape.resetStyle();
            shape.setTextColor(this.getColor(item.getTextColor()));
            shape.setFontInfo(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            shape.setHAlign(item.getHAlign());
            shape.setVAlign(item.getVAlign());
            shape.setBackground(this.getColor(item.getBackgroundColor()));
            shape.setTransparent(item.isTransparent());
            shape.setWordWrap(item.isWordWrap());
            shape.setLineSpacing(item.getLineSpacing());
            shape.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
            shape.drawText(x, y, width, height, text, item.getPaddingLeft(), item.getPaddingRight(), item.getPaddingTop(), item.getPaddingBottom());
        } else if(graphics instanceof GridGraphics) {
            GridGraphics grid = (GridGraphics)graphics;
            grid.resetStyle();
            grid.setTextColor(this.getColor(item.getTextColor()));
            grid.setFontInfo(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            grid.setHAlign(item.getHAlign());
            grid.setVAlign(item.getVAlign());
            grid.setBackground(this.getColor(item.getBackgroundColor()));
            grid.setTransparent(item.isTransparent());
            grid.setWordWrap(item.isWordWrap());
            grid.setLineSpacing(item.getLineSpacing());
            grid.setTextEffect(item.getTextEffect());
            grid.setTextDirection(item.getTextDirection());
            grid.setUnderlineStyle(item.getUnderlineStyle());
            grid.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
            grid.drawText(x, y, width, height, text, item.getPaddingLeft(), item.getPaddingRight(), item.getPaddingTop(), item.getPaddingBottom());
        } else if(graphics instanceof LineGraphics) {
            LineGraphics lineGraphics = (LineGraphics)graphics;
            lineGraphics.resetStyle();
            lineGraphics.setTextColor(this.getColor(item.getTextColor()));
            lineGraphics.setFontInfo(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            lineGraphics.setHAlign(item.getHAlign());
            lineGraphics.setVAlign(item.getVAlign());
            lineGraphics.setBackground(this.getColor(item.getBackgroundColor()));
            lineGraphics.setTransparent(item.isTransparent());
            lineGraphics.setWordWrap(item.isWordWrap());
            lineGraphics.setLineSpacing(item.getLineSpacing());
            lineGraphics.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
            // Line export makes the same three-step choice as Excel and always draws the text; in
            // the case without a date token it also hands over the format type, the raw value and
            // the pattern before drawing.
            if(item.getValue().equals("")) {
                lineGraphics.drawCell(x, y, width, height, text);
            } else if(this.viewer.excelOrgItemType && !"NUMBER".equalsIgnoreCase(item.getFormatType())) {
                lineGraphics.drawCell(x, y, width, height, text);
            } else {
                String pattern = item.getFormatPattern();
                if(pattern.indexOf("YYYY") == -1 && pattern.indexOf("YY") == -1 && pattern.indexOf("JJJ") == -1 && pattern.indexOf("MMMM") == -1 && pattern.indexOf("MMM") == -1 && pattern.indexOf("MM") == -1 && pattern.indexOf("M") == -1 && pattern.indexOf("DDDD") == -1 && pattern.indexOf("DDD") == -1 && pattern.indexOf("DDDDKR") == -1 && pattern.indexOf("DDDKR") == -1 && pattern.indexOf("DD") == -1 && pattern.indexOf("D") == -1 && pattern.indexOf("HH") == -1 && pattern.indexOf("MI") == -1 && pattern.indexOf("SS") == -1) {
                    lineGraphics.setValueType(item.getFormatType());
                    lineGraphics.setValue(item.getValue());
                    lineGraphics.setFormatPattern(item.getFormatPattern());
                    lineGraphics.drawCell(x, y, width, height, text);
                } else {
                    lineGraphics.drawCell(x, y, width, height, text);
                }
            }
        } else if(graphics instanceof TableGraphics) {
            TableGraphics table = (TableGraphics)graphics;
            table.resetStyle();
            table.setTextColor(this.getColor(item.getTextColor()));
            table.setFontInfo(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            table.setHAlign(item.getHAlign());
            table.setVAlign(item.getVAlign());
            table.setBackground(this.getColor(item.getBackgroundColor()));
            table.setTransparent(item.isTransparent());
            table.setWordWrap(item.isWordWrap());
            table.setRotation(item.getRotation());
            table.setLineSpacing(item.getLineSpacing());
            table.setShrinkToFit(item.isShrinkToFit());
            table.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
            table.drawText(x, y, width, height, text, "", item.getTextEffect(), item.getPaddingLeft(), item.getPaddingRight(), item.getPaddingTop(), item.getPaddingBottom(), item.getOverflowMode(), item.getRepeatType());
        } else if(graphics instanceof FrameGraphics) {
            FrameGraphics frame = (FrameGraphics)graphics;
            frame.resetStyle();
            frame.setColor(this.getColor(item.getTextColor()));
            frame.setFontInfo(fontDef.getName(), fontDef.getStyle(), fontDef.getSize());
            frame.setHAlign(item.getHAlign());
            frame.setVAlign(item.getVAlign());
            if(!item.isTransparent()) {
                frame.setBackground(this.getColor(item.getBackgroundColor()));
            }

            frame.setWordWrap(item.isWordWrap());
            frame.setLineSpacing(item.getLineSpacing());
            frame.setShrinkToFit(item.isShrinkToFit());
            frame.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
            frame.drawText(x, y, width, height, text, item.getPaddingLeft(), item.getPaddingRight(), item.getPaddingTop(), item.getPaddingBottom());
        } else {
            if(!item.isTransparent()) {
                Painter.fillRect(graphics, x, y, width, height, this.getColor(item.getBackgroundColor()));
            }

            this.drawCellBorders(graphics, x, y, width, height, item.getBorderKey(), scale);
            BorderSet borderSet = this.model.getBorderSet(item.getBorderKey());
            // A border whose style is -1 counts as width 0, so a missing border takes no room from
            // the text area.
            int topWidth = this.model.getLineStyle(borderSet.getTop()).getWidth();
            int bottomWidth = this.model.getLineStyle(borderSet.getBottom()).getWidth();
            int leftWidth = this.model.getLineStyle(borderSet.getLeft()).getWidth();
            int rightWidth = this.model.getLineStyle(borderSet.getRight()).getWidth();
            if(this.model.getLineStyle(borderSet.getTop()).getStyle() == -1) {
                topWidth = 0;
            }

            if(this.model.getLineStyle(borderSet.getBottom()).getStyle() == -1) {
                bottomWidth = 0;
            }

            if(this.model.getLineStyle(borderSet.getLeft()).getStyle() == -1) {
                leftWidth = 0;
            }

            if(this.model.getLineStyle(borderSet.getRight()).getStyle() == -1) {
                rightWidth = 0;
            }

            double textX;
            double textY;
            double textWidth;
            double textHeight;
            // With autoLayout the text box is in unscaled units and also loses the paddings;
            // without it the box is scaled and the paddings are ignored. Example with autoLayout:
            // x 100, left border 1, paddingLeft 2 gives textX 103; height 20 with borders 1 and 1
            // and paddings 2 and 2 gives textHeight 20 - 1 - 1 - 2 - 2 + 1 = 15.
            if(this.autoLayout) {
                textX = item.getX() + leftWidth + item.getPaddingLeft();
                textY = item.getY() + topWidth + item.getPaddingTop();
                textWidth = item.getWidth() - leftWidth - rightWidth - item.getPaddingLeft() - item.getPaddingRight();
                textHeight = item.getHeight() - topWidth - bottomWidth - item.getPaddingTop() - item.getPaddingBottom() + 1;
            } else {
                textX = (item.getX() + leftWidth) * scale;
                textY = (item.getY() + topWidth) * scale;
                textWidth = (item.getWidth() - leftWidth - rightWidth) * scale;
                textHeight = (item.getHeight() - topWidth - bottomWidth + 1) * scale;
            }

            int fontStyle = fontDef.getStyle();
            int fontSize = fontDef.getSize();
            // A hidden item keeps the background and borders drawn above but gets no checkbox,
            // text or link.
            if(!item.isHidden()) {
                // The checkbox is an 11 by 11 box, scaled, drawn in dark grey at the left of the
                // text area and vertically centred on it.
                if(item.isCheckBox()) {
                    double boxWidth = 11.0D * scale;
                    double boxHeight = 11.0D * scale;
                    double boxY = (textY + textHeight / 2.0D) * scale - boxHeight / 2.0D;
                    Painter.drawRect(graphics, textX * scale, boxY, boxWidth, boxHeight, Color.DARK_GRAY, 0, 1, 0, 0, null);
                    if(item.isChecked()) {
                        // The tick is a two-segment path scaled with the box and moved onto it;
                        // antialiasing is switched on only while it is drawn, and the previous
                        // hint is restored afterwards.
                        Object renderingHint = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        GeneralPath path = new GeneralPath();
                        AffineTransform.getTranslateInstance(-1.0D, -1.0D);
                        AffineTransform.getTranslateInstance(1.0D, 1.0D);
                        AffineTransform.getTranslateInstance(2.0D, 2.0D);
                        path.moveTo((float)(2.0D * scale), (float)(5.0D * scale));
                        path.lineTo((float)(5.0D * scale), (float)(8.0D * scale));
                        path.lineTo((float)(8.0D * scale), (float)(2.0D * scale));
                        Shape shape = AffineTransform.getTranslateInstance((textX + 1.0D) * scale, boxY).createTransformedShape(path);
                        graphics.setPaint(Color.black);
                        graphics.draw(shape);
                        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
                    }

                    // textX moves right by 13 units whatever the scale, 11 for the box plus a
                    // 2-unit gap, and textWidth shrinks by the same 13 units times the scale.
                    textX += (boxWidth + 2.0D * scale) / scale;
                    textWidth -= boxWidth + 2.0D * scale;
                }

                String displayText = text;
                Color textColor = this.getColor(item.getTextColor());
                if(item.isHighlighted()) {
                    // Highlight modes 1 and 2 show the alternate text moved right by 13 units, an
                    // 11-unit marker plus 2; any other mode shows the highlight text in the item's
                    // text colour at alpha 50 of 255.
                    if(item.getHighlightMode() != 2 && item.getHighlightMode() != 1) {
                        textColor = new Color(textColor.getRed(), textColor.getGreen(), textColor.getBlue(), 50);
                        displayText = item.getHighlightText();
                    } else {
                        displayText = item.getAlternateText();
                        int markerSize = 11;
                        textX += (double)(markerSize + 2);
                        textWidth -= (double)(markerSize + 2);
                    }
                }

                // On a Graphics2DWrapper target, an item flagged with a leading marker loses its
                // first character before it is drawn.
                if(graphics instanceof Graphics2DWrapper && item.hasLeadingMarker()) {
                    displayText = displayText.substring(1);
                }

                Painter.drawText(graphics, textX, textY, textWidth, textHeight, displayText, item.getHAlign(), item.getVAlign(), this.getFont(item.getFontKey(), scale), fontStyle, fontSize, textColor, item.isWordWrap(), item.getRotation(), item.getLineSpacing(), item.getLetterSpacing(), item.isShrinkToFit(), item.getTextEffect(), item.getUnderlineStyle(), item.getTextDirection(), this.autoLayout, item.getOverflowMode(), item.isNoFill(), item.getFillColor(), item.getFillStyle(), item.getFillAlpha(), item.getShadowOffsetX(), item.getShadowOffsetY(), item.getShadowColor(), this.drawBorders, this.fallbackFonts, scale, this.excelExportLineItem);
                // Links are registered only on Graphics2DWrapper targets, with the text box
                // multiplied by scale, together with the item's link target, type and tooltip.
                if(graphics instanceof Graphics2DWrapper) {
                    Graphics2DWrapper wrapper = (Graphics2DWrapper)graphics;
                    if(item.hasLink()) {
                        String linkTarget = item.getLinkTarget();
                        String linkType = item.getLinkType();
                        String linkTooltip = item.getLinkTooltip();
                        wrapper.addLink((new Rectangle2D.Double(textX * scale, textY * scale, textWidth * scale, textHeight * scale)).getBounds2D(), linkTarget, linkType, linkTooltip);
                    }
                }
            }
        }

    }

    private final void drawCircle(Graphics2D graphics, double scale, CircleItem item) {
        // Circles are painted only on targets outside the listed exporters; those exporters get
        // nothing for a circle. The outline is drawn with outlineStroke.
        if(!(graphics instanceof ExcelGraphics) && !(graphics instanceof TextGraphics) && !(graphics instanceof PdfGraphics) && !(graphics instanceof CellGraphics) && !(graphics instanceof TableGraphics) && !(graphics instanceof GridGraphics) && !(graphics instanceof LineGraphics) && !(graphics instanceof ShapeGraphics)) {
            double x = item.getX() * scale;
            double y = item.getY() * scale;
            double width = item.getWidth() * scale;
            double height = item.getHeight() * scale;
            Color fillColor = null;
            if(!item.isTransparent()) {
                fillColor = this.getColor(item.getBackgroundColor());
            }

            // The outline colour comes from the colour key of the item's line style; getColor
            // falls back to black for an unknown key.
            Painter.drawOval(graphics, x, y, width, height, this.getColor(this.model.getLineStyle(item.getLineStyleKey()).getColorKey()), this.outlineStroke, fillColor);
        }
    }

    /**
     * Draws one line item. ExtendedGraphics keeps the unscaled width and falls through to Painter
     * at the end; every exporter branch returns after its own call, and Excel and text exports
     * receive the line drawn into an image.
     */
    private final void drawLine(Graphics2D graphics, double scale, LineItem item) {
        // When the viewer turns off line export, Excel, text and line exports receive nothing for
        // a line item.
        if(!this.viewer.excelExportLineItem && (graphics instanceof ExcelGraphics || graphics instanceof TextGraphics || graphics instanceof LineGraphics)) {
            return;
        }

        double x = item.getX() * scale;
        double y = item.getY() * scale;
        double width = item.getWidth() * scale;
        double height = item.getHeight() * scale;
        if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterOffset() > 0 && item.getRepeatType() == -1) {
            y -= (double)this.model.getFooterOffset();
        }

        if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterHeight() > 0 && item.getRepeatType() == 1) {
            y -= (double)(this.model.getHeight() - (this.model.getFooterHeight() + this.model.getContentHeight() + this.model.getLeftMargin()));
            if(y < 0.0D) {
                y = 0.0D;
            }
        }

        LineStyle lineStyle = this.model.getLineStyle(item.getLineStyleKey());
        // The width is scaled and then truncated: width 1 at scale 1.5 gives 1, width 3 at scale
        // 0.5 gives 1.
        int lineWidth = (int)(scale * lineStyle.getWidth());
        if(graphics instanceof ExtendedGraphics) {
            lineWidth = lineStyle.getWidth();
        } else {
            if(graphics instanceof PdfGraphics) {
                PdfGraphics pdf = (PdfGraphics)graphics;
                pdf.setColor(this.getColor(lineStyle.getColorKey()));
                boolean reversed = false;
                // Any nonzero direction counts as reversed for the exporters; the Painter path at
                // the end signals the same thing by negating the width.
                if(item.getDirection() != 0) {
                    reversed = true;
                }

                pdf.drawLine(x, y, width, height, reversed, lineStyle.getStyle(), lineWidth);
                return;
            }

            if(graphics instanceof CellGraphics) {
                CellGraphics cell = (CellGraphics)graphics;
                cell.setTextColor(this.getColor(lineStyle.getColorKey()));
                int reversed = 0;
                if(item.getDirection() != 0) {
                    reversed = 1;
                }

                // The cell exporter draws lines through drawText with the "LINE" kind, using the
                // colour, direction, style, width and arrows set just before it.
                cell.setLineDirection(reversed != 0 ? 1 : 0);
                cell.setLineStyle(lineStyle.getStyle());
                cell.setLineWidth(lineWidth);
                cell.setStartArrow(item.getStartArrow());
                cell.setEndArrow(item.getEndArrow());
                cell.drawText(x, y, width, height, "", "LINE", 0, 0, 0, 0, 0, 0, false, 0, 1, item.getRepeatType());
                return;
            }

            if(graphics instanceof FrameGraphics) {
                FrameGraphics frame = (FrameGraphics)graphics;
                frame.setColor(this.getColor(lineStyle.getColorKey()));
                boolean reversed = false;
                if(item.getDirection() != 0) {
                    reversed = true;
                }

                frame.drawLine(x, y, width, height, reversed, lineStyle.getStyle(), lineWidth);
                return;
            }

            if(graphics instanceof ShapeGraphics) {
                ShapeGraphics shape = (ShapeGraphics)graphics;
                shape.setTextColor(this.getColor(lineStyle.getColorKey()));
                boolean reversed = false;
                if(item.getDirection() != 0) {
                    reversed = true;
                }

                shape.drawLine(x, y, width, height, reversed, lineStyle.getStyle(), lineWidth);
                return;
            }

            if(graphics instanceof GridGraphics) {
                GridGraphics grid = (GridGraphics)graphics;
                grid.setTextColor(this.getColor(lineStyle.getColorKey()));
                boolean reversed = false;
                if(item.getDirection() != 0) {
                    reversed = true;
                }

                grid.drawLine(x, y, width, height, reversed, lineStyle.getStyle(), lineWidth);
                return;
            }

            // Table export also receives the arrows, the floating flag and the repeat type, so it
            // can treat the line like the other table elements.
            if(graphics instanceof TableGraphics) {
                TableGraphics table = (TableGraphics)graphics;
                table.setColor(this.getColor(lineStyle.getColorKey()));
                boolean reversed = false;
                if(item.getDirection() != 0) {
                    reversed = true;
                }

                table.drawLine(x, y, width, height, reversed, lineStyle.getStyle(), lineWidth, item.getStartArrow(), item.getEndArrow(), item.isFloating(), item.getRepeatType());
                return;
            }

            if(graphics instanceof PptxGraphics) {
                PptxGraphics pptx = (PptxGraphics)graphics;
                pptx.setColor(this.getColor(lineStyle.getColorKey()));
                boolean reversed = false;
                if(item.getDirection() != 0) {
                    reversed = true;
                }

                pptx.drawLine(x, y, width, height, reversed, lineStyle.getStyle(), lineWidth, item.getStartArrow(), item.getEndArrow());
                return;
            }

            // For Excel the line is drawn into a white image sized to the line and placed as an
            // image cell; diagonals get an image the size of their bounding box.
            if(graphics instanceof ExcelGraphics) {
                ExcelGraphics excel = (ExcelGraphics)graphics;
                excel.setColor(this.getColor(lineStyle.getColorKey()));
                int imageWidth;
                int imageHeight;
                if(height == 0.0D) {
                    imageWidth = (int)width;
                    // Without arrows the width is mapped 1 to 1, 2 to 4 and 3 or more to 6 before
                    // sizing the image; widths of 0 or less pass unchanged.
                    if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                        if(lineWidth == 1) {
                            lineWidth = 1;
                        } else if(lineWidth == 2) {
                            lineWidth = 4;
                        } else if(lineWidth >= 3) {
                            lineWidth = 6;
                        }

                        imageHeight = lineWidth;
                    } else {
                        // With arrows the image must fit the arrowhead, so the larger of the line
                        // width and the arrow size is used. Example: width 1 with arrow size 8
                        // gives an image 8 pixels tall.
                        imageHeight = Math.max(lineWidth, item.getArrowSize());
                    }
                } else if(width == 0.0D) {
                    if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                        if(lineWidth == 1) {
                            lineWidth = 1;
                        } else if(lineWidth == 2) {
                            lineWidth = 4;
                        } else if(lineWidth >= 3) {
                            lineWidth = 6;
                        }

                        imageWidth = lineWidth;
                    } else {
                        imageWidth = Math.max(lineWidth, item.getArrowSize());
                    }

                    imageHeight = (int)height;
                } else {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                }

                // TYPE_INT_RGB has no alpha, so the image is filled white before
                // the line is drawn.
                BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D imageGraphics = (Graphics2D)image.getGraphics();
                imageGraphics.setPaint(Color.WHITE);
                imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                imageGraphics.setPaint(this.getColor(lineStyle.getColorKey()));
                if(height == 0.0D) {
                    if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                        if(lineWidth == 1) {
                            lineWidth = 1;
                        } else if(lineWidth == 2) {
                            lineWidth = 4;
                        } else if(lineWidth >= 3) {
                            lineWidth = 6;
                        }
                    }

                    // GraphicsUtils.drawLine receives twice the width, together with the line
                    // style, both arrow settings and the arrow size.
                    GraphicsUtils.drawLine(imageGraphics, 0.0D, 0.0D, imageWidth, 0.0D, lineWidth * 2, lineStyle.getStyle(), item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
                } else if(width == 0.0D) {
                    if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                        if(lineWidth == 1) {
                            lineWidth = 1;
                        } else if(lineWidth == 2) {
                            lineWidth = 4;
                        } else if(lineWidth >= 3) {
                            lineWidth = 6;
                        }
                    }

                    GraphicsUtils.drawLine(imageGraphics, 0.0D, 0.0D, 0.0D, imageHeight, lineWidth * 2, lineStyle.getStyle(), item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
                } else if(item.getDirection() == 0) {
                    GraphicsUtils.drawLine(imageGraphics, 0.0D, 0.0D, imageWidth, imageHeight, lineWidth * 2, lineStyle.getStyle(), item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
                } else {
                    // Reversed diagonals pass a negative width, the same sign convention as the
                    // Painter path at the end of this method.
                    GraphicsUtils.drawLine(imageGraphics, 0.0D, 0.0D, imageWidth, imageHeight, -lineWidth * 2, lineStyle.getStyle(), item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
                }

                // The image graphics is released before the picture is handed over, and text
                // colour, font, alignment and pattern on the exporter are cleared so no text
                // styling applies to the image cell.
                imageGraphics.dispose();
                excel.setTextColor(null);
                excel.setFont(null);
                excel.setHAlign(0);
                excel.setVAlign(0);
                // Diagonals and lines with arrows are tagged Image; plain horizontal or vertical
                // lines are tagged Line.
                if(height != 0.0D && width != 0.0D) {
                    excel.setValueType("Image");
                } else if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                    excel.setValueType("Line");
                } else {
                    excel.setValueType("Image");
                }

                excel.setFormatPattern(null);
                excel.drawImageCell(x, y, imageWidth, imageHeight, image);
                return;
            }

            // Text export uses the same image sizing and width mapping as the Excel branch and
            // adds the picture through addImage.
            if(graphics instanceof TextGraphics) {
                TextGraphics textGraphics = (TextGraphics)graphics;
                textGraphics.setColor(this.getColor(lineStyle.getColorKey()));
                int imageWidth;
                int imageHeight;
                if(height == 0.0D) {
                    imageWidth = (int)width;
                    if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                        if(lineWidth == 1) {
                            lineWidth = 1;
                        } else if(lineWidth == 2) {
                            lineWidth = 4;
                        } else if(lineWidth >= 3) {
                            lineWidth = 6;
                        }

                        imageHeight = lineWidth;
                    } else {
                        imageHeight = Math.max(lineWidth, item.getArrowSize());
                    }
                } else if(width == 0.0D) {
                    if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                        if(lineWidth == 1) {
                            lineWidth = 1;
                        } else if(lineWidth == 2) {
                            lineWidth = 4;
                        } else if(lineWidth >= 3) {
                            lineWidth = 6;
                        }

                        imageWidth = lineWidth;
                    } else {
                        imageWidth = Math.max(lineWidth, item.getArrowSize());
                    }

                    imageHeight = (int)height;
                } else {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                }

                BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D imageGraphics = (Graphics2D)image.getGraphics();
                imageGraphics.setPaint(Color.WHITE);
                imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                imageGraphics.setPaint(this.getColor(lineStyle.getColorKey()));
                if(height == 0.0D) {
                    if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                        if(lineWidth == 1) {
                            lineWidth = 1;
                        } else if(lineWidth == 2) {
                            lineWidth = 4;
                        } else if(lineWidth >= 3) {
                            lineWidth = 6;
                        }
                    }

                    GraphicsUtils.drawLine(imageGraphics, 0.0D, 0.0D, imageWidth, 0.0D, lineWidth * 2, lineStyle.getStyle(), item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
                } else if(width == 0.0D) {
                    if(item.getStartArrow() == 0 && item.getEndArrow() == 0) {
                        if(lineWidth == 1) {
                            lineWidth = 1;
                        } else if(lineWidth == 2) {
                            lineWidth = 4;
                        } else if(lineWidth >= 3) {
                            lineWidth = 6;
                        }
                    }

                    GraphicsUtils.drawLine(imageGraphics, 0.0D, 0.0D, 0.0D, imageHeight, lineWidth * 2, lineStyle.getStyle(), item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
                } else if(item.getDirection() == 0) {
                    GraphicsUtils.drawLine(imageGraphics, 0.0D, 0.0D, imageWidth, imageHeight, lineWidth * 2, lineStyle.getStyle(), item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
                } else {
                    GraphicsUtils.drawLine(imageGraphics, 0.0D, 0.0D, imageWidth, imageHeight, -lineWidth * 2, lineStyle.getStyle(), item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
                }

                // The border attributes stored under key "0" are set on the text exporter before
                // the line image is added.
                textGraphics.setStyleMap(this.model.getBorderAttributes("0"));
                imageGraphics.dispose();
                textGraphics.setPenColor(null);
                textGraphics.setFont(null);
                textGraphics.setHAlign(0);
                textGraphics.setVAlign(0);
                textGraphics.setDrawType("Image");
                textGraphics.setNumberFormat(null);
                textGraphics.addImage(x, y, imageWidth, imageHeight, image);
                return;
            }
        }

        // Remaining targets are drawn from start to end point with the line style, the width
        // (negated when reversed), both arrows and the arrow size.
        if(item.getDirection() == 0) {
            Painter.drawLine(graphics, x, y, x + width, y + height, this.getColor(lineStyle.getColorKey()), lineStyle.getStyle(), lineWidth, item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
        } else {
            Painter.drawLine(graphics, x, y, x + width, y + height, this.getColor(lineStyle.getColorKey()), lineStyle.getStyle(), -lineWidth, item.getStartArrow(), item.getEndArrow(), item.getArrowSize());
        }
    }

    /**
     * Draws one rectangle item; Excel and line exports receive nothing for rectangles. Each
     * exporter gets the line style and fill through its own calls, and any other target is painted
     * with Painter using corner type and radius.
     */
    private final void drawRect(Graphics2D graphics, double scale, RectItem item) {
        if(!(graphics instanceof ExcelGraphics) && !(graphics instanceof LineGraphics)) {
            double x = item.getX() * scale;
            double y = item.getY() * scale;
            double width = item.getWidth() * scale;
            double height = item.getHeight() * scale;
            // Footer adjustments for cell and table exports follow the same rules and formula as
            // in drawText.
            if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterOffset() > 0 && item.getRepeatType() == -1) {
                y -= (double)this.model.getFooterOffset();
            }

            if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterHeight() > 0 && item.getRepeatType() == 1) {
                y -= (double)(this.model.getHeight() - (this.model.getFooterHeight() + this.model.getContentHeight() + this.model.getLeftMargin()));
                if(y < 0.0D) {
                    y = 0.0D;
                }
            }

            // Transparent rectangles carry a null fill colour to the PDF, cell and Painter
            // branches; shape, grid, table and PPTX receive the transparent flag instead.
            Color fillColor = null;
            if(!item.isTransparent()) {
                fillColor = this.getColor(item.getBackgroundColor());
            }

            LineStyle lineStyle = this.model.getLineStyle(item.getLineStyleKey());
            if(graphics instanceof PdfGraphics) {
                PdfGraphics pdf = (PdfGraphics)graphics;
                pdf.setColor(this.getColor(lineStyle.getColorKey()));
                // The exporter receives a fixed font name, plain, size 6, and zero alignment
                // before drawing; the cell it draws holds only an empty string.
                pdf.setFontInfo("\uad74\ub9bc\uccb4", Font.PLAIN, 6);
                pdf.setHAlign(0);
                pdf.setVAlign(0);
                if(!item.isTransparent()) {
                    pdf.setBackground(fillColor);
                }

                pdf.setLineStyle(lineStyle.getStyle(), lineStyle.getWidth());
                pdf.drawCell(x, y, width, height, "");
            } else if(graphics instanceof CellGraphics) {
                CellGraphics cell = (CellGraphics)graphics;
                cell.setTextColor(this.getColor(lineStyle.getColorKey()));
                cell.setFontInfo("\uad74\ub9bc\uccb4", Font.PLAIN, 6);
                cell.setHAlign(0);
                cell.setVAlign(0);
                if(!item.isTransparent()) {
                    cell.setBackground(fillColor);
                }

                cell.setLineStyle(lineStyle.getStyle());
                cell.setLineWidth(lineStyle.getWidth());
                cell.drawRect(x, y, width, height, item.getRepeatType());
            } else if(graphics instanceof ShapeGraphics) {
                ShapeGraphics shape = (ShapeGraphics)graphics;
                shape.setTextColor(this.getColor(lineStyle.getColorKey()));
                shape.setFontInfo("\uad74\ub9bc\uccb4", Font.PLAIN, 6);
                shape.setHAlign(0);
                shape.setVAlign(0);
                shape.setTransparent(item.isTransparent());
                shape.setBackground(this.getColor(item.getBackgroundColor()));
                shape.drawRect(x, y, width, height, lineStyle.getStyle(), lineStyle.getWidth());
            } else if(graphics instanceof GridGraphics) {
                GridGraphics grid = (GridGraphics)graphics;
                grid.setTextColor(this.getColor(lineStyle.getColorKey()));
                grid.setFontInfo("\uad74\ub9bc\uccb4", Font.PLAIN, 6);
                grid.setHAlign(0);
                grid.setVAlign(0);
                grid.setTransparent(item.isTransparent());
                grid.setBackground(this.getColor(item.getBackgroundColor()));
                grid.drawRect(x, y, width, height, lineStyle.getStyle(), lineStyle.getWidth());
            } else if(graphics instanceof TableGraphics) {
                TableGraphics table = (TableGraphics)graphics;
                table.setColor(this.getColor(lineStyle.getColorKey()));
                table.setFontInfo("\uad74\ub9bc\uccb4", Font.PLAIN, 6);
                table.setHAlign(0);
                table.setVAlign(0);
                table.setTransparent(item.isTransparent());
                table.setBackground(this.getColor(item.getBackgroundColor()));
                table.setLineStyle(lineStyle.getStyle(), lineStyle.getWidth());
                table.drawRect(x, y, width, height, lineStyle.getStyle(), lineStyle.getWidth(), item.getCornerRadius(), item.isFloating(), item.getRepeatType());
            } else if(graphics instanceof PptxGraphics) {
                PptxGraphics pptx = (PptxGraphics)graphics;
                pptx.setColor(this.getColor(lineStyle.getColorKey()));
                pptx.setFontInfo("\uad74\ub9bc\uccb4", Font.PLAIN, 6);
                pptx.setHAlign(0);
                pptx.setVAlign(0);
                pptx.setTransparent(item.isTransparent());
                pptx.setBackground(this.getColor(item.getBackgroundColor()));
                pptx.setLineStyle(lineStyle.getStyle(), lineStyle.getWidth());
                pptx.drawRect(x, y, width, height, lineStyle.getStyle(), lineStyle.getWidth());
            } else if(graphics instanceof FrameGraphics) {
                FrameGraphics frame = (FrameGraphics)graphics;
                // Frame export reads colours straight from the model's ColorDef, without
                // getColor's black fallback, and receives the width scaled and truncated.
                frame.setColor(this.model.getColorDef(lineStyle.getColorKey()).getColor());
                if(!item.isTransparent()) {
                    frame.setBackground(this.model.getColorDef(item.getBackgroundColor()).getColor());
                }

                frame.drawRect(x, y, width, height, lineStyle.getStyle(), (int)(scale * lineStyle.getWidth()));
            } else if(graphics instanceof TextGraphics) {
                TextGraphics textGraphics = (TextGraphics)graphics;
                textGraphics.setDrawType("Rect");
                // Text export gets the fill (null when transparent), line style, width, line
                // colour, a rounded flag for corner type 1 and the corner radius in one call.
                textGraphics.addRect(x, y, width, height, item.isTransparent()?null:this.getColor(item.getBackgroundColor()), lineStyle.getStyle(), lineStyle.getWidth(), this.getColor(lineStyle.getColorKey()), item.getCornerType() == 1, item.getCornerRadius());
            } else {
                // Same width rule as drawLine: scaled and truncated, except that ExtendedGraphics
                // keeps the unscaled width.
                int lineWidth = (int)(scale * lineStyle.getWidth());
                if(graphics instanceof ExtendedGraphics) {
                    lineWidth = lineStyle.getWidth();
                }

                Painter.drawRect(graphics, x, y, width, height, this.getColor(lineStyle.getColorKey()), lineStyle.getStyle(), lineWidth, item.getCornerType(), item.getCornerRadius(), fillColor);
            }
        }
    }

    /**
     * Draws one barcode item. Render mode 1 places a prebuilt image from the item; any other mode
     * draws the symbol with the item's renderer, either into an image for exporters or directly
     * onto other targets.
     */
    private final void drawBarcode(Graphics2D graphics, double scale, BarcodeItem item) {
        double x = item.getX() * scale;
        double y = item.getY() * scale;
        double width = item.getWidth() * scale;
        double height = item.getHeight() * scale;
        if(item.getRenderMode() == 1) {
            Image image = item.getImage();
            // With no prebuilt image nothing is drawn for the item, not even its borders.
            if(image != null) {
                if(graphics instanceof ExcelGraphics) {
                    ExcelGraphics excel = (ExcelGraphics)graphics;
                    excel.setTextColor(null);
                    excel.setFont(null);
                    excel.setHAlign(0);
                    excel.setVAlign(0);
                    excel.setValueType("Image");
                    excel.setFormatPattern(null);
                    excel.setBorder(StyleUtil.toExcelBorder(this.model.getBorderAttributes(item.getBorderKey())));
                    excel.drawImageCell(x, y, width, height, image);
                } else if(graphics instanceof TextGraphics) {
                    TextGraphics textGraphics = (TextGraphics)graphics;
                    textGraphics.setPenColor(null);
                    textGraphics.setFont(null);
                    textGraphics.setHAlign(0);
                    textGraphics.setVAlign(0);
                    textGraphics.setDrawType("Image");
                    textGraphics.setNumberFormat(null);
                    textGraphics.setStyleMap(this.model.getBorderAttributes(item.getBorderKey()));
                    textGraphics.addImage(x, y, width, height, image);
                } else if(graphics instanceof PdfGraphics) {
                    PdfGraphics pdf = (PdfGraphics)graphics;
                    pdf.setFontInfo("", -1, -1);
                    pdf.setHAlign(0);
                    pdf.setVAlign(0);
                    pdf.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof CellGraphics) {
                    CellGraphics cell = (CellGraphics)graphics;
                    cell.setFontInfo("", -1, -1);
                    cell.setHAlign(0);
                    cell.setVAlign(0);
                    cell.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof ShapeGraphics) {
                    ShapeGraphics shape = (ShapeGraphics)graphics;
                    shape.setBackground(null);
                    shape.setFontInfo("", -1, -1);
                    shape.setHAlign(0);
                    shape.setVAlign(0);
                    shape.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof GridGraphics) {
                    GridGraphics grid = (GridGraphics)graphics;
                    grid.setBackground(null);
                    grid.setFontInfo("", -1, -1);
                    grid.setHAlign(0);
                    grid.setVAlign(0);
                    grid.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof LineGraphics) {
                    LineGraphics lineGraphics = (LineGraphics)graphics;
                    lineGraphics.setBackground(null);
                    lineGraphics.setFontInfo("", -1, -1);
                    lineGraphics.setHAlign(0);
                    lineGraphics.setVAlign(0);
                    lineGraphics.drawImageCell(x, y, width, height, image);
                } else if(graphics instanceof TableGraphics) {
                    TableGraphics table = (TableGraphics)graphics;
                    table.setColor(null);
                    table.setFontInfo("", -1, -1);
                    table.setHAlign(0);
                    table.setVAlign(0);
                    // Only the table exporter applies the footer offset to prebuilt barcode
                    // images, and only for repeat type -1.
                    if(graphics instanceof TableGraphics && this.model.getFooterOffset() > 0 && item.getRepeatType() == -1) {
                        y -= (double)this.model.getFooterOffset();
                    }

                    table.drawImageCell(x, y, width, height, image, 0, item.isFloating(), item.getRepeatType());
                } else if(graphics instanceof PptxGraphics) {
                    PptxGraphics pptx = (PptxGraphics)graphics;
                    pptx.setFontInfo("", -1, -1);
                    pptx.setHAlign(0);
                    pptx.setVAlign(0);
                    pptx.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof FrameGraphics) {
                    FrameGraphics frame = (FrameGraphics)graphics;
                    frame.setColor(null);
                    frame.setFontInfo("", -1, -1);
                    frame.setHAlign(0);
                    frame.setVAlign(0);
                    frame.drawImageCell(x, y, width, height, image);
                } else if(graphics instanceof ExtendedGraphics) {
                    try {
                        // With no linked path the image is composited onto a white TYPE_INT_ARGB
                        // image, so transparent pixels show white. With a path, zoom is
                        // forced to 1 for drawLinkedImage and restored afterwards. Failures are
                        // swallowed and borders are still drawn.
                        if(item.getImagePath().equals("")) {
                            BufferedImage background = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                            Graphics backgroundGraphics = background.getGraphics();
                            backgroundGraphics.setColor(Color.white);
                            backgroundGraphics.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
                            backgroundGraphics.drawImage(image, 0, 0, null);
                            graphics.drawImage(background, (int)x, (int)y, (int)width, (int)height, null);
                        } else {
                            String path = this.model.basePath + item.getImagePath();
                            ExtendedGraphics extended = (ExtendedGraphics)graphics;
                            double previousZoom = extended.getZoom();
                            extended.setZoom(1.0D);
                            extended.drawLinkedImage(path, image, (int)x, (int)y, (int)width, (int)height, null, null);
                            extended.setZoom(previousZoom);
                        }
                    } catch (Exception e) {
                        ;
                    }

                    this.drawCellBorders(graphics, x, y, width, height, item.getBorderKey(), scale);
                } else {
                    // Targets outside every branch above get the prebuilt image scaled into the
                    // box without borders.
                    graphics.drawImage(image, (int)x, (int)y, (int)width, (int)height, null);
                }
            }
        } else {
            // Every exporter branch below builds the barcode the same way: an RGB image filled
            // with the background or white, painted by the renderer chosen by barcode type,
            // rotated, and with white made transparent for transparent items; only the placement
            // calls differ.
            if(graphics instanceof ExcelGraphics) {
                ExcelGraphics excel = (ExcelGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                // For a rotated barcode the image and the bar box are swapped so the symbol is
                // drawn in the swapped box and then turned. Example: a 200 by 50 item becomes a 50
                // by 200 image with a 50 by 200 bar box before rotation.
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                // Types up to 17 use the linear renderer, 18 the stacked one, 19 the QR one and 20
                // the matrix one; any other type leaves only the filled background.
                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    // Every white pixel of the final image becomes transparent, the white
                    // background included.
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                excel.setTextColor(null);
                excel.setFont(null);
                excel.setHAlign(0);
                excel.setVAlign(0);
                excel.setValueType("Image");
                excel.setFormatPattern(null);
                excel.setBorder(StyleUtil.toExcelBorder(this.model.getBorderAttributes(item.getBorderKey())));
                excel.drawImageCell(x, y, width, height, finalImage);
            } else if(graphics instanceof TextGraphics) {
                TextGraphics textGraphics = (TextGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                textGraphics.setPenColor(null);
                textGraphics.setFont(null);
                textGraphics.setHAlign(0);
                textGraphics.setVAlign(0);
                textGraphics.setDrawType("Image");
                textGraphics.setNumberFormat(null);
                textGraphics.setStyleMap(this.model.getBorderAttributes(item.getBorderKey()));
                textGraphics.addImage(x, y, width, height, finalImage);
            } else if(graphics instanceof PdfGraphics) {
                PdfGraphics pdf = (PdfGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                pdf.setFontInfo("", -1, -1);
                pdf.setHAlign(0);
                pdf.setVAlign(0);
                // PDF draws an empty cell for the full box first, then the image moved in by 1 at
                // the left and top and shrunk by 1 in each direction.
                pdf.drawCell(x, y, width, height, "");
                pdf.drawImageCell(x + 1.0D, y + 1.0D, width - 1.0D, height - 1.0D, finalImage, 0);
            } else if(graphics instanceof CellGraphics) {
                CellGraphics cell = (CellGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                cell.setFontInfo("", -1, -1);
                cell.setHAlign(0);
                cell.setVAlign(0);
                cell.drawCell(x, y, width, height, "");
                cell.drawImageCell(x + 1.0D, y + 1.0D, width - 1.0D, height - 1.0D, finalImage, 0);
            } else if(graphics instanceof ShapeGraphics) {
                ShapeGraphics shape = (ShapeGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                shape.setFontInfo("", -1, -1);
                shape.setHAlign(0);
                shape.setVAlign(0);
                shape.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                // Shape export sets the item's border and then places the image inset by 1 like
                // PDF, without drawing a separate cell; grid and line exports below do the same.
                shape.drawImageCell(x + 1.0D, y + 1.0D, width - 1.0D, height - 1.0D, finalImage, 0);
            } else if(graphics instanceof GridGraphics) {
                GridGraphics grid = (GridGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                grid.setFontInfo("", -1, -1);
                grid.setHAlign(0);
                grid.setVAlign(0);
                grid.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                grid.drawImageCell(x + 1.0D, y + 1.0D, width - 1.0D, height - 1.0D, finalImage, 0);
            } else if(graphics instanceof LineGraphics) {
                LineGraphics lineGraphics = (LineGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                lineGraphics.setFontInfo("", -1, -1);
                lineGraphics.setHAlign(0);
                lineGraphics.setVAlign(0);
                lineGraphics.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                lineGraphics.drawImageCell(x + 1.0D, y + 1.0D, width - 1.0D, height - 1.0D, finalImage);
            } else if(graphics instanceof TableGraphics) {
                TableGraphics table = (TableGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                table.setFontInfo("", -1, -1);
                table.setHAlign(0);
                table.setVAlign(0);
                table.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                table.drawCell(x, y, width, height, "");
                // Table export draws an empty bordered cell and then the inset image with the
                // floating flag and the repeat type.
                table.drawImageCell(x + 1.0D, y + 1.0D, width - 1.0D, height - 1.0D, finalImage, 0, item.isFloating(), item.getRepeatType());
            } else if(graphics instanceof PptxGraphics) {
                PptxGraphics pptx = (PptxGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                pptx.setFontInfo("", -1, -1);
                pptx.setHAlign(0);
                pptx.setVAlign(0);
                // PPTX places the inset image with no border or cell call.
                pptx.drawImageCell(x + 1.0D, y + 1.0D, width - 1.0D, height - 1.0D, finalImage, 0);
            } else if(graphics instanceof FrameGraphics) {
                FrameGraphics frame = (FrameGraphics)graphics;
                int imageWidth;
                int imageHeight;
                int barWidth;
                int barHeight;
                if(item.getRotation() == 0) {
                    imageWidth = (int)width;
                    imageHeight = (int)height;
                    barWidth = item.getWidth();
                    barHeight = item.getHeight();
                } else {
                    imageWidth = (int)height;
                    imageHeight = (int)width;
                    barWidth = item.getHeight();
                    barHeight = item.getWidth();
                }

                Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                Graphics imageGraphics = barcodeImage.getGraphics();
                Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, width, height);
                if(!item.isTransparent()) {
                    imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                } else {
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                }

                if(item.getBarcodeType() <= 17) {
                    item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 18) {
                    item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 19) {
                    item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                } else if(item.getBarcodeType() == 20) {
                    item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                }

                Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                GraphicsUtils.drawBorder((Graphics2D)imageGraphics, bounds, this.model.getBorderAttributes(item.getBorderKey()), scale, true);
                if(item.isTransparent()) {
                    finalImage = ImageCodec.makeColorTransparent((BufferedImage)finalImage, Color.white);
                }

                frame.setFontInfo("", -1, -1);
                frame.setHAlign(0);
                frame.setVAlign(0);
                frame.drawImageCell(x + 1.0D, y + 1.0D, width - 1.0D, height - 1.0D, finalImage);
            } else {
                // these barcode types are rendered at three times the resolution on screen
                if((item.getBarcodeType() == 19 || item.getBarcodeType() == 20 && item.isHighResolution()) && graphics instanceof ExtendedGraphics) {
                    // Zoom is set to 3 while the enlarged image is drawn at its natural size, then
                    // restored; borders follow at the normal scale. Example: a 40 by 40 QR item
                    // gives a 120 by 120 image.
                    double renderScale = 3.0D;
                    ExtendedGraphics extended = (ExtendedGraphics)graphics;
                    double previousZoom = extended.getZoom();
                    extended.setZoom(renderScale);
                    double renderWidth = item.getWidth() * renderScale;
                    double renderHeight = item.getHeight() * renderScale;
                    int imageWidth;
                    int imageHeight;
                    int barWidth;
                    int barHeight;
                    if(item.getRotation() == 0) {
                        imageWidth = (int)renderWidth;
                        imageHeight = (int)renderHeight;
                        barWidth = item.getWidth();
                        barHeight = item.getHeight();
                    } else {
                        imageWidth = (int)renderHeight;
                        imageHeight = (int)renderWidth;
                        barWidth = item.getHeight();
                        barHeight = item.getWidth();
                    }

                    Image barcodeImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                    Graphics imageGraphics = barcodeImage.getGraphics();
                    if(!item.isTransparent()) {
                        imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
                        imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                    } else {
                        imageGraphics.setColor(Color.white);
                        imageGraphics.fillRect(0, 0, imageWidth, imageHeight);
                    }

                    // Only types 19 and 20 reach this branch, so only the QR and matrix renderers
                    // are used here.
                    if(item.getBarcodeType() == 19) {
                        item.getQrRenderer().paint(imageGraphics, 0, 0, renderScale, barWidth, barHeight);
                    } else if(item.getBarcodeType() == 20) {
                        item.getMatrixRenderer().paint(imageGraphics, 0, 0, renderScale, barWidth, barHeight);
                    }

                    Image finalImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                    if(item.isTransparent()) {
                        ;
                    }

                    if(finalImage != null) {
                        extended.drawImage(finalImage, (int)x, (int)y, null);
                    }

                    extended.setZoom(previousZoom);
                    this.drawCellBorders(graphics, x, y, item.getWidth() * scale, item.getHeight() * scale, item.getBorderKey(), scale);
                    return;
                }

                // Unrotated barcodes are painted straight onto the target; rotated ones go through
                // an offscreen image that ImageCodec.rotate turns before it is drawn.
                if(item.getRotation() == 0) {
                    if(!item.isTransparent()) {
                        Painter.fillRect(graphics, x, y, width, height, this.getColor(item.getBackgroundColor()));
                    }

                    if(item.getBarcodeType() <= 17) {
                        item.getLinearRenderer().paint(graphics, (int)x, (int)y, scale, item.getWidth(), item.getHeight());
                    } else if(item.getBarcodeType() == 18) {
                        item.getStackedRenderer().paint(graphics, (int)x, (int)y, scale, item.getWidth(), item.getHeight());
                    } else if(item.getBarcodeType() == 19) {
                        item.getQrRenderer().paint(graphics, (int)x, (int)y, scale, item.getWidth(), item.getHeight());
                    } else if(item.getBarcodeType() == 20) {
                        item.getMatrixRenderer().paint(graphics, (int)x, (int)y, scale, item.getWidth(), item.getHeight());
                    }
                } else {
                    // As in the exporter branches, the bar box is swapped for a rotated symbol and
                    // the offscreen image is height by width.
                    int barWidth = item.getHeight();
                    int barHeight = item.getWidth();
                    Image barcodeImage = new BufferedImage((int)height, (int)width, BufferedImage.TYPE_INT_RGB);
                    Graphics imageGraphics = barcodeImage.getGraphics();
                    if(!item.isTransparent()) {
                        Painter.fillRect((Graphics2D)imageGraphics, 0.0D, 0.0D, height, width, this.getColor(item.getBackgroundColor()));
                    } else {
                        Painter.fillRect((Graphics2D)imageGraphics, 0.0D, 0.0D, height, width, Color.white);
                    }

                    if(item.getBarcodeType() <= 17) {
                        item.getLinearRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                    } else if(item.getBarcodeType() == 18) {
                        item.getStackedRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                    } else if(item.getBarcodeType() == 19) {
                        item.getQrRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                    } else if(item.getBarcodeType() == 20) {
                        item.getMatrixRenderer().paint(imageGraphics, 0, 0, scale, barWidth, barHeight);
                    }

                    Image rotatedImage = ImageCodec.rotate(barcodeImage, item.getRotation());
                    BufferedImage outputImage = new BufferedImage((int)width, (int)height, BufferedImage.TYPE_INT_ARGB);
                    // Drawing with Color.white as background fills transparent pixels white, both
                    // in the output image and on the target.
                    outputImage.getGraphics().drawImage(rotatedImage, 0, 0, Color.white, null);
                    graphics.drawImage(outputImage, (int)x, (int)y, Color.white, null);
                }

                // Borders are drawn for every barcode handled in this final branch, rotated or
                // not.
                this.drawCellBorders(graphics, x, y, width, height, item.getBorderKey(), scale);
            }
        }
    }

    /**
     * Ordinary image items go through drawPicture with the voice flag off.
     */
    private final void drawPictureItem(Graphics2D graphics, double scale, PictureItem item) {
        this.drawPicture(graphics, scale, false, item);
    }

    /**
     * Draws one image item: resolves the image, works out the drawn size from its source type and
     * size flags, aligns it inside the item box and hands it to the target. cellX, cellY,
     * cellWidth and cellHeight keep the item box so exporters can draw the cell around an image of
     * another size.
     */
    private final void drawPicture(Graphics2D graphics, double scale, boolean isVoiceImage, PictureItem item) {
        double x = item.getX() * scale;
        double y = item.getY() * scale;
        double width = item.getWidth() * scale;
        double height = item.getHeight() * scale;
        if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterOffset() > 0 && item.getRepeatType() == -1) {
            y -= (double)this.model.getFooterOffset();
        }

        if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterHeight() > 0 && item.getRepeatType() == 1) {
            y -= (double)(this.model.getHeight() - (this.model.getFooterHeight() + this.model.getContentHeight() + this.model.getLeftMargin()));
            if(y < 0.0D) {
                y = 0.0D;
            }
        }

        double cellX = x;
        double cellY = y;
        double cellWidth = width;
        double cellHeight = height;
        ImageRef imageRef = this.model.getImageRef(item.getImageKey());
        Image image = imageRef.getImage();
        // A voice image that is not loaded yet is fetched from basePath plus its path through the
        // viewer's URL resolver and session id; a failure leaves it null.
        if(image == null && isVoiceImage) {
            try {
                String path = this.model.basePath + imageRef.getPath();
                image = ImageCodec.loadImage(this.viewer.resolveUrl(path), path, this.viewer.sessionid);
            } catch (Exception e) {
                ;
            }
        }

        // Source type 2 images load from their own path through the viewer; source type 3 keeps
        // Base64 text in the path field, which is decoded into the image.
        if(image == null && imageRef.getSourceType() == 2 && !imageRef.getPath().equals("")) {
            try {
                String path = imageRef.getPath();
                image = ImageCodec.loadImage(this.viewer.resolveUrl(path), path, this.viewer.sessionid);
            } catch (Exception e) {
                ;
            }
        }

        if(image == null && imageRef.getSourceType() == 3 && !imageRef.getPath().equals("")) {
            try {
                image = ImageCodec.fromBytes(new Base64Codec().decode(imageRef.getPath()));
            } catch (Exception e) {
                ;
            }
        }

        // Without an image, the exporters other than Excel and text draw an empty bordered cell in
        // the branch at the end, and only when the component type is not COMP1.
        if(image != null) {
            int hAlign = item.getHAlign();
            int vAlign = item.getVAlign();
            int drawWidth;
            int drawHeight;
            // Voice images are sized as 600 dpi at 72.27 units per inch and moved right when
            // narrower than the box. Example: 1200 pixels gives 144 units, and a 200-unit box
            // moves x right by 56.
            if(isVoiceImage) {
                int dpi = 600;
                drawWidth = (int)((double)image.getWidth(null) / dpi * 72.27D);
                drawHeight = (int)((double)image.getHeight(null) / dpi * 72.27D);
                double alignedX = x;
                double alignedY = y;
                if(drawWidth < width) {
                    alignedX += width - drawWidth;
                }

                x = alignedX;
                y = alignedY;
                width = drawWidth;
                height = drawHeight;
            } else if(imageRef.getSourceType() != 2 && imageRef.getSourceType() != 3) {
                int pixelWidth = imageRef.getPixelWidth();
                int pixelHeight = imageRef.getPixelHeight();
                if(item.isActualSize()) {
                    drawWidth = (int)(pixelWidth / 0.75D / scale);
                    drawHeight = (int)(pixelHeight / 0.75D / scale);
                } else {
                    drawWidth = pixelWidth / 3;
                    drawHeight = pixelHeight / 3;
                }

                // An original-size image larger than the box is resized to the drawn size and
                // cropped to the box, and the drawn size is capped at the box.
                if(imageRef.isOriginalSize() && (width < drawWidth || height < drawHeight)) {
                    image = ImageCodec.crop(ImageCodec.resize(image, drawWidth, drawHeight), (int)width, (int)height);
                    drawWidth = Math.min(drawWidth, (int)width);
                    drawHeight = Math.min(drawHeight, (int)height);
                }
            } else {
                // Source types 2 and 3 size from the loaded image itself, scaled by 0.75 and by
                // the zoom or scale that applies to the target. Example: a 400-pixel-wide source
                // at zoom 1 on ExtendedGraphics draws 300 wide.
                int sourceWidth = image.getWidth(new Canvas());
                int sourceHeight = image.getHeight(new Canvas());
                if(imageRef.isOriginalSize()) {
                    if(graphics instanceof ExtendedGraphics && !this.viewer.exportAsOrgImage) {
                        drawWidth = (int)(sourceWidth * 0.75D * ((ExtendedGraphics)graphics).getZoom());
                        drawHeight = (int)(sourceHeight * 0.75D * ((ExtendedGraphics)graphics).getZoom());
                        image = ImageCodec.resize(image, drawWidth, drawHeight);
                    } else if(graphics instanceof Graphics2DWrapper) {
                        drawWidth = (int)(sourceWidth * scale * 0.75D);
                        drawHeight = (int)(sourceHeight * scale * 0.75D);
                    } else {
                        drawWidth = (int)(sourceWidth * 0.75D);
                        drawHeight = (int)(sourceHeight * 0.75D);
                    }

                    // A size larger than the box is capped, and the image is cropped to the
                    // matching source pixels by undoing the 0.75 factor and the zoom or scale.
                    boolean clipped = false;
                    if(drawWidth > width) {
                        drawWidth = (int)width;
                        clipped = true;
                    }

                    if(drawHeight > height) {
                        drawHeight = (int)height;
                        clipped = true;
                    }

                    if(clipped) {
                        if(graphics instanceof ExtendedGraphics && !this.viewer.exportAsOrgImage) {
                            image = ImageCodec.crop(image, (int)(drawWidth * this.viewer.zoom), (int)(drawHeight * this.viewer.zoom));
                        } else if(graphics instanceof Graphics2DWrapper) {
                            image = ImageCodec.crop(image, (int)(drawWidth / 0.75D / scale), (int)(drawHeight / 0.75D / scale));
                        } else {
                            image = ImageCodec.crop(image, (int)(drawWidth / 0.75D), (int)(drawHeight / 0.75D));
                        }

                        // The cropped image is stored back in the image reference, so later draws
                        // of the same reference start from the cropped picture.
                        imageRef.setImage(image);
                    }

                    if(graphics instanceof ExtendedGraphics && !this.viewer.exportAsOrgImage) {
                        drawWidth = (int)(sourceWidth * 0.75D);
                        drawHeight = (int)(sourceHeight * 0.75D);
                    }
                } else {
                    // large images are reduced before being handed to the text exporter
                    if(graphics instanceof TextGraphics) {
                        // Widths over 2000 pixels are reduced to 25%, over 1000 to 50% and over
                        // 500 to 75%, each times the scale; 500 or less stay as they are. Example:
                        // 2400 pixels at scale 1 become 600.
                        if(sourceWidth > 2000) {
                            int reducedWidth = (int)(sourceWidth * 0.25D * scale);
                            int reducedHeight = (int)(sourceHeight * 0.25D * scale);
                            image = ImageCodec.resize(image, reducedWidth, reducedHeight).getScaledInstance(reducedWidth, reducedHeight, Image.SCALE_SMOOTH);
                        } else if(sourceWidth <= 2000 && sourceWidth > 1000) {
                            int reducedWidth = (int)(sourceWidth * 0.5D * scale);
                            int reducedHeight = (int)(sourceHeight * 0.5D * scale);
                            image = ImageCodec.resize(image, reducedWidth, reducedHeight).getScaledInstance(reducedWidth, reducedHeight, Image.SCALE_SMOOTH);
                        } else if(sourceWidth <= 1000 && sourceWidth > 500) {
                            int reducedWidth = (int)(sourceWidth * 0.75D * scale);
                            int reducedHeight = (int)(sourceHeight * 0.75D * scale);
                            image = ImageCodec.resize(image, reducedWidth, reducedHeight).getScaledInstance(reducedWidth, reducedHeight, Image.SCALE_SMOOTH);
                        }
                    }

                    // Keep-ratio images fit inside the scaled box. Example: item 200 by 100 at
                    // scale 1 with a 400 by 100 source gives ratio min(0.5, 1.0) = 0.5 and a 200
                    // by 50 picture.
                    if(imageRef.isKeepRatio()) {
                        double fitRatio = Math.min(item.getWidth() * scale / sourceWidth, item.getHeight() * scale / sourceHeight);
                        drawWidth = (int)(sourceWidth * fitRatio);
                        drawHeight = (int)(sourceHeight * fitRatio);
                    } else if(graphics instanceof ExtendedGraphics && !this.viewer.exportAsOrgImage) {
                        drawWidth = (int)(item.getWidth() * ((ExtendedGraphics)graphics).getZoom());
                        drawHeight = (int)(item.getHeight() * ((ExtendedGraphics)graphics).getZoom());
                    } else {
                        drawWidth = (int)(item.getWidth() * scale);
                        drawHeight = (int)(item.getHeight() * scale);
                    }
                }

                // A rotation in the image reference is applied after the size is worked out.
                if(imageRef.getRotation() != 0) {
                    image = ImageCodec.rotateByAngle(image, imageRef.getRotation());
                }
            }

            // Keep-ratio and original-size images are aligned inside the box: hAlign 1 centres, 2
            // right-aligns, 0 keeps left, and vAlign does the same for top, middle and bottom.
            // Example: box 200 by 100 with a 200 by 50 picture and vAlign 1 moves y down by 25.
            if(!isVoiceImage && (imageRef.isKeepRatio() || imageRef.isOriginalSize())) {
                double alignedX = x;
                double alignedY = y;
                if(drawWidth < width && hAlign != 0) {
                    if(hAlign == 1) {
                        alignedX += (width - drawWidth) / 2.0D;
                    } else if(hAlign == 2) {
                        alignedX += width - drawWidth;
                    }
                }

                if(drawHeight < height && vAlign != 0) {
                    if(vAlign == 1) {
                        alignedY += (height - drawHeight) / 2.0D;
                    } else if(vAlign == 2) {
                        alignedY += height - drawHeight;
                    }
                }

                x = alignedX;
                y = alignedY;
                width = drawWidth;
                height = drawHeight;
                // For keep ratio on ExtendedGraphics the drawn size is fitted again from the
                // image's current pixel size and the target's zoom.
                if(imageRef.isKeepRatio() && graphics instanceof ExtendedGraphics && !this.viewer.exportAsOrgImage) {
                    int fittedWidth = image.getWidth(new Canvas());
                    int fittedHeight = image.getHeight(new Canvas());
                    double zoom = graphics instanceof ExtendedGraphics && !this.viewer.exportAsOrgImage ? ((ExtendedGraphics)graphics).getZoom() : scale;
                    double fitRatio = Math.min(item.getWidth() * zoom / fittedWidth, item.getHeight() * zoom / fittedHeight);
                    drawWidth = (int)(fittedWidth * fitRatio);
                    drawHeight = (int)(fittedHeight * fitRatio);
                }
            }

            if(graphics instanceof ExcelGraphics) {
                ExcelGraphics excel = (ExcelGraphics)graphics;
                excel.setTextColor(null);
                excel.setFont(null);
                excel.setHAlign(0);
                excel.setVAlign(0);
                excel.setValueType("Image");
                excel.setFormatPattern(null);
                excel.setBorder(StyleUtil.toExcelBorder(this.model.getBorderAttributes(item.getBorderKey())));
                excel.drawImageCell(x, y, width, height, image);
            } else if(graphics instanceof TextGraphics) {
                TextGraphics textGraphics = (TextGraphics)graphics;
                textGraphics.setPenColor(null);
                textGraphics.setFont(null);
                textGraphics.setHAlign(0);
                textGraphics.setVAlign(0);
                textGraphics.setDrawType("Image");
                textGraphics.setNumberFormat(null);
                textGraphics.setStyleMap(this.model.getBorderAttributes(item.getBorderKey()));
                // For type 2 images the JPEG flag comes from a JPG or JPEG extension, in any
                // letter case, on the path.
                boolean isJpeg = false;
                if(imageRef.getSourceType() == 2 && !imageRef.getPath().equals("")) {
                    String path = imageRef.getPath();
                    int lastIndexOf = path.lastIndexOf(".");
                    if(lastIndexOf != -1) {
                        String suffix = path.substring(lastIndexOf + 1, path.length());
                        if(suffix.equalsIgnoreCase("JPG") || suffix.equalsIgnoreCase("JPEG")) {
                            isJpeg = true;
                        }
                    }
                }

                // Keep-ratio images are added clipped, with both the cell box and the aligned
                // picture box; others are added scaled into the cell with the floating flag.
                if(imageRef.isKeepRatio()) {
                    textGraphics.addClippedImage(cellX, cellY, x, y, cellWidth, cellHeight, width, height, hAlign, vAlign, image, isJpeg);
                } else {
                    textGraphics.addScaledImage(cellX, cellY, cellWidth, cellHeight, width, height, image, isJpeg, item.isFloating());
                }
            } else if(graphics instanceof PdfGraphics) {
                PdfGraphics pdf = (PdfGraphics)graphics;
                // COMP1 images skip the bordered cell in PDF; the shape, grid, line, table and
                // PPTX branches below also skip it for floating images.
                if(!item.getComponentType().equals("COMP1")) {
                    pdf.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    pdf.drawCell(cellX, cellY, cellWidth, cellHeight, "");
                }

                pdf.drawImageCell(x, y, width, height, image, 0);
            } else if(graphics instanceof CellGraphics) {
                CellGraphics cell = (CellGraphics)graphics;
                cell.setBackground(null);
                // For type 2 images the cell exporter also receives the resolved image URL; a
                // failure leaves it empty.
                String imageUrl = "";
                if(imageRef.getSourceType() == 2 && !imageRef.getPath().equals("")) {
                    String path = imageRef.getPath();

                    try {
                        imageUrl = ImageCodec.resolveImageUrl(this.viewer.resolveUrl(path), path, this.viewer.sessionid);
                    } catch (Exception e) {
                        ;
                    }
                }

                if(!item.getComponentType().equals("COMP1") && !item.isFloating()) {
                    cell.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    cell.setHAlign(hAlign);
                    cell.setVAlign(vAlign);
                    // Non-floating images whose layout type contains CELL are placed as a cell
                    // holding the image; the rest are drawn as free images with the URL and repeat
                    // type.
                    if(!item.isFloating() && item.getLayoutType().indexOf("CELL") > -1) {
                        cell.placeCell(cellX, cellY, cellWidth, cellHeight, cell.createImage(x, y, width, height, image, true, imageUrl, item.getRepeatType()), "", item.getRepeatType());
                    } else {
                        cell.drawImageCell(x, y, width, height, image, imageUrl, item.getRepeatType());
                    }
                } else {
                    cell.drawImageCell(x, y, width, height, image, imageUrl, item.getRepeatType());
                }
            } else if(graphics instanceof ShapeGraphics) {
                ShapeGraphics shape = (ShapeGraphics)graphics;
                if(!item.getComponentType().equals("COMP1") && !item.isFloating()) {
                    shape.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    shape.drawText(cellX, cellY, cellWidth, cellHeight, "", 0, 0, 0, 0);
                }

                shape.drawImageCell(x, y, width, height, image, 0);
            } else if(graphics instanceof GridGraphics) {
                GridGraphics grid = (GridGraphics)graphics;
                if(!item.getComponentType().equals("COMP1") && !item.isFloating()) {
                    grid.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    grid.drawText(cellX, cellY, cellWidth, cellHeight, "", 0, 0, 0, 0);
                }

                grid.drawImageCell(x, y, width, height, image, 0);
            } else if(graphics instanceof LineGraphics) {
                LineGraphics lineGraphics = (LineGraphics)graphics;
                if(!item.getComponentType().equals("COMP1") && !item.isFloating()) {
                    lineGraphics.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    lineGraphics.drawCell(cellX, cellY, cellWidth, cellHeight, "");
                }

                lineGraphics.drawImageCell(x, y, width, height, image);
            } else if(graphics instanceof TableGraphics) {
                TableGraphics table = (TableGraphics)graphics;
                if(!item.getComponentType().equals("COMP1") && !item.isFloating() && item.getLayoutType().indexOf("CELL") > -1) {
                    table.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    table.drawCell(cellX, cellY, cellWidth, cellHeight, "");
                }

                table.drawImageCell(x, y, width, height, image, 0, item.isFloating(), item.getRepeatType());
            } else if(graphics instanceof PptxGraphics) {
                PptxGraphics pptx = (PptxGraphics)graphics;
                pptx.setTransparent(true);
                if(!item.getComponentType().equals("COMP1") && !item.isFloating() && item.getLayoutType().indexOf("CELL") > -1) {
                    pptx.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    pptx.drawCell(cellX, cellY, cellWidth, cellHeight, "");
                }

                pptx.drawImageCell(x, y, width, height, image, 0);
            } else if(graphics instanceof FrameGraphics) {
                FrameGraphics frame = (FrameGraphics)graphics;
                if(!item.getComponentType().equals("COMP1")) {
                    frame.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    frame.drawText(cellX, cellY, cellWidth, cellHeight, "", 0, 0, 0, 0);
                }

                frame.drawImageCell(x, y, width, height, image);
            } else if(graphics instanceof Graphics2DWrapper) {
                ((Graphics2DWrapper)graphics).drawImage(image, (int)x, (int)y, (int)width, (int)height, null);
            } else {
                // Without org-image export, original-size images draw at natural size and others
                // are resized to at least the box; org-image export and voice images are scaled
                // into the box.
                try {
                    if(!this.viewer.exportAsOrgImage && !isVoiceImage) {
                        if(imageRef.isOriginalSize()) {
                            graphics.drawImage(image, (int)x, (int)y, null);
                        } else {
                            int targetWidth = Math.max(drawWidth, (int)width);
                            int targetHeight = Math.max(drawHeight, (int)height);
                            graphics.drawImage(ImageCodec.resize(image, targetWidth, targetHeight), (int)x, (int)y, targetWidth, targetHeight, null);
                        }
                    } else {
                        graphics.drawImage(image, (int)x, (int)y, (int)width, (int)height, null);
                    }
                } catch (Exception e) {
                    ;
                }
            }
        } else if(!item.getComponentType().equals("COMP1")) {
            if(graphics instanceof PdfGraphics) {
                PdfGraphics pdf = (PdfGraphics)graphics;
                pdf.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                pdf.drawCell(x, y, width, height, "");
            } else if(graphics instanceof CellGraphics) {
                CellGraphics cell = (CellGraphics)graphics;
                cell.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                cell.drawCell(x, y, width, height, "");
            } else if(graphics instanceof ShapeGraphics) {
                ShapeGraphics shape = (ShapeGraphics)graphics;
                shape.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                shape.drawText(x, y, width, height, "", 0, 0, 0, 0);
            } else if(graphics instanceof GridGraphics) {
                GridGraphics grid = (GridGraphics)graphics;
                grid.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                grid.drawText(x, y, width, height, "", 0, 0, 0, 0);
            } else if(graphics instanceof LineGraphics) {
                LineGraphics lineGraphics = (LineGraphics)graphics;
                lineGraphics.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                lineGraphics.drawCell(x, y, width, height, "");
            } else if(graphics instanceof TableGraphics) {
                TableGraphics table = (TableGraphics)graphics;
                table.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                table.drawCell(x, y, width, height, "");
            } else if(graphics instanceof PptxGraphics) {
                PptxGraphics pptx = (PptxGraphics)graphics;
                pptx.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                pptx.drawCell(x, y, width, height, "");
            } else if(graphics instanceof FrameGraphics) {
                FrameGraphics frame = (FrameGraphics)graphics;
                frame.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                frame.drawText(cellX, cellY, cellWidth, cellHeight, "", 0, 0, 0, 0);
            }
        }

        if(imageRef.getSourceType() == 2) {
            double borderX = cellX;
            double borderY = cellY;
            double borderWidth = cellWidth;
            double borderHeight = cellHeight;
        }

        if(imageRef.getSourceType() == 3 && graphics instanceof Graphics2DWrapper) {
            ;
        }

        // Cell borders around the item box are drawn only for targets outside every exporter
        // branch.
        if(!(graphics instanceof ExcelGraphics) && !(graphics instanceof TextGraphics) && !(graphics instanceof PdfGraphics) && !(graphics instanceof CellGraphics) && !(graphics instanceof TableGraphics) && !(graphics instanceof FrameGraphics) && !(graphics instanceof PptxGraphics) && !(graphics instanceof GridGraphics) && !(graphics instanceof LineGraphics) && !(graphics instanceof ShapeGraphics)) {
            this.drawCellBorders(graphics, cellX, cellY, cellWidth, cellHeight, item.getBorderKey(), scale);
        }

    }

    /**
     * Draws a text item as a picture: background, borders and one line of text go into an image,
     * which is then placed much as drawPicture places pictures. drawDocItems uses it for fixed
     * repeating text on the listed exporters.
     */
    private final void drawTextAsImage(Graphics2D graphics, double scale, TextItem item) {
        double x = item.getX() * scale;
        double y = item.getY() * scale;
        double width = item.getWidth() * scale;
        double height = item.getHeight() * scale;
        if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterOffset() > 0 && item.getRepeatType() == -1) {
            y -= (double)this.model.getFooterOffset();
        }

        if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterHeight() > 0 && item.getRepeatType() == 1) {
            y -= (double)(this.model.getHeight() - (this.model.getFooterHeight() + this.model.getContentHeight() + this.model.getLeftMargin()));
            if(y < 0.0D) {
                y = 0.0D;
            }
        }

        double cellX = x;
        double cellY = y;
        double cellWidth = width;
        double cellHeight = height;
        // the text is rendered into an image at three times the resolution
        double renderScale = 3.0D;
        BufferedImage image = new BufferedImage((int)(width * renderScale), (int)(height * renderScale), BufferedImage.TYPE_INT_RGB);
        Graphics2D imageGraphics = image.createGraphics();
        imageGraphics.setColor(this.getColor(item.getBackgroundColor()));
        imageGraphics.fillRect(0, 0, (int)(width * renderScale), (int)(height * renderScale));
        // Borders are drawn at the same enlarged scale as the image, so their widths grow with it.
        GraphicsUtils.drawBorder(imageGraphics, new Rectangle2D.Double(0.0D, 0.0D, (int)(width * renderScale), (int)(height * renderScale)), this.model.getBorderAttributes(item.getBorderKey()), renderScale, true);
        FontDef fontDef = this.model.getFontDef(item.getFontKey());
        imageGraphics.setColor(this.getColor(item.getTextColor()));
        // The font size is multiplied by the render scale. Example: size 10 becomes 30.
        imageGraphics.setFont(FontFactory.createFont(fontDef.getName(), fontDef.getStyle(), (int)(fontDef.getSize() * renderScale)));
        FontMetrics fontMetrics = imageGraphics.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(item.getText());
        int textX = 0;
        int textY = fontMetrics.getAscent();
        // Text is a single line with no wrapping: hAlign 1 centres by measured width, 2
        // right-aligns, anything else starts at 0; the baseline starts one ascent down, and vAlign
        // 1 moves it to mid-height plus half the ascent. Example: a 300-pixel image and a
        // 120-pixel string with hAlign 1 give x 90.
        if(item.getHAlign() == 1) {
            textX = ((int)(width * renderScale) - stringWidth) / 2;
        } else if(item.getHAlign() == 2) {
            textX = (int)(width * renderScale) - stringWidth;
        }

        if(item.getVAlign() == 1) {
            textY = (int)(height * renderScale) / 2 + fontMetrics.getAscent() / 2;
        } else if(item.getVAlign() == 2) {
            ;
        }

        imageGraphics.drawString(item.getText(), textX, textY);
        imageGraphics.dispose();
        Image textImage = image;
        if(textImage != null) {
            int hAlign = item.getHAlign();
            int vAlign = item.getVAlign();
            int imageWidth = textImage.getWidth(new Canvas());
            int imageHeight = textImage.getHeight(new Canvas());
            // Text export reduces large rendered images with the same thresholds as drawPicture.
            // Example: a 400-unit-wide item at scale 1 renders 1200 pixels and is cut to 600.
            if(graphics instanceof TextGraphics) {
                if(imageWidth > 2000) {
                    int reducedWidth = (int)(imageWidth * 0.25D * scale);
                    int reducedHeight = (int)(imageHeight * 0.25D * scale);
                    textImage = ImageCodec.resize(textImage, reducedWidth, reducedHeight).getScaledInstance(reducedWidth, reducedHeight, Image.SCALE_SMOOTH);
                } else if(imageWidth <= 2000 && imageWidth > 1000) {
                    int reducedWidth = (int)(imageWidth * 0.5D * scale);
                    int reducedHeight = (int)(imageHeight * 0.5D * scale);
                    textImage = ImageCodec.resize(textImage, reducedWidth, reducedHeight).getScaledInstance(reducedWidth, reducedHeight, Image.SCALE_SMOOTH);
                } else if(imageWidth <= 1000 && imageWidth > 500) {
                    int reducedWidth = (int)(imageWidth * 0.75D * scale);
                    int reducedHeight = (int)(imageHeight * 0.75D * scale);
                    textImage = ImageCodec.resize(textImage, reducedWidth, reducedHeight).getScaledInstance(reducedWidth, reducedHeight, Image.SCALE_SMOOTH);
                }
            }

            if(graphics instanceof ExcelGraphics) {
                ExcelGraphics excel = (ExcelGraphics)graphics;
                excel.setTextColor(null);
                excel.setFont(null);
                excel.setHAlign(0);
                excel.setVAlign(0);
                excel.setValueType("Image");
                excel.setFormatPattern(null);
                excel.drawImageCell(x, y, width, height, textImage);
            } else if(graphics instanceof TextGraphics) {
                TextGraphics textGraphics = (TextGraphics)graphics;
                textGraphics.setPenColor(null);
                textGraphics.setFont(null);
                textGraphics.setHAlign(0);
                textGraphics.setVAlign(0);
                textGraphics.setDrawType("Image");
                textGraphics.setNumberFormat(null);
                textGraphics.addScaledImage(cellX, cellY, cellWidth, cellHeight, width, height, textImage, true, item.isFloating());
            } else if(graphics instanceof PdfGraphics) {
                PdfGraphics pdf = (PdfGraphics)graphics;
                if(!item.getComponentType().equals("COMP1")) {
                    pdf.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    pdf.drawCell(cellX, cellY, cellWidth, cellHeight, "");
                }

                pdf.drawImageCell(x, y, width, height, textImage, 0);
            } else if(graphics instanceof CellGraphics) {
                CellGraphics cell = (CellGraphics)graphics;
                cell.setBackground(null);
                String imageUrl = "";
                // The cell exporter gets an empty URL and repeat type -1 for text images, whatever
                // the item's repeat type.
                if(!item.getComponentType().equals("COMP1") && !item.isFloating()) {
                    cell.setHAlign(hAlign);
                    cell.setVAlign(vAlign);
                    if(!item.isFloating() && item.getLayoutType().indexOf("CELL") > -1) {
                        cell.placeCell(cellX, cellY, cellWidth, cellHeight, cell.createImage(x, y, width, height, textImage, true, imageUrl, -1), "", -1);
                    } else {
                        cell.drawImageCell(x, y, width, height, textImage, imageUrl, -1);
                    }
                } else {
                    cell.drawImageCell(x, y, width, height, textImage, imageUrl, -1);
                }
            } else if(graphics instanceof ShapeGraphics) {
                ShapeGraphics shape = (ShapeGraphics)graphics;
                if(!item.getComponentType().equals("COMP1") && !item.isFloating()) {
                    shape.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    shape.drawText(cellX, cellY, cellWidth, cellHeight, "", 0, 0, 0, 0);
                }

                shape.drawImageCell(x, y, width, height, textImage, 0);
            } else if(graphics instanceof GridGraphics) {
                GridGraphics grid = (GridGraphics)graphics;
                if(!item.getComponentType().equals("COMP1") && !item.isFloating()) {
                    grid.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    grid.drawText(cellX, cellY, cellWidth, cellHeight, "", 0, 0, 0, 0);
                }

                grid.drawImageCell(x, y, width, height, textImage, 0);
            } else if(graphics instanceof LineGraphics) {
                LineGraphics lineGraphics = (LineGraphics)graphics;
                if(!item.getComponentType().equals("COMP1") && !item.isFloating()) {
                    lineGraphics.setBorder(this.model.getBorderAttributes(item.getBorderKey()));
                    lineGraphics.drawCell(cellX, cellY, cellWidth, cellHeight, "");
                }

                lineGraphics.drawImageCell(x, y, width, height, textImage);
            } else if(graphics instanceof TableGraphics) {
                TableGraphics table = (TableGraphics)graphics;
                if(!item.getComponentType().equals("COMP1") && !item.isFloating() && item.getLayoutType().indexOf("CELL") > -1) {
                    table.drawCell(cellX, cellY, cellWidth, cellHeight, "");
                }

                table.drawImageCell(x, y, width, height, textImage, 0, item.isFloating(), -1);
            } else if(graphics instanceof PptxGraphics) {
                PptxGraphics pptx = (PptxGraphics)graphics;
                pptx.setTransparent(true);
                if(!item.getComponentType().equals("COMP1") && !item.isFloating() && item.getLayoutType().indexOf("CELL") > -1) {
                    pptx.drawCell(cellX, cellY, cellWidth, cellHeight, "");
                }

                pptx.drawImageCell(x, y, width, height, textImage, 0);
            } else if(graphics instanceof FrameGraphics) {
                FrameGraphics frame = (FrameGraphics)graphics;
                if(!item.getComponentType().equals("COMP1")) {
                    frame.drawText(cellX, cellY, cellWidth, cellHeight, "", 0, 0, 0, 0);
                }

                frame.drawImageCell(x, y, width, height, textImage);
            } else {
                try {
                    graphics.drawImage(textImage, (int)x, (int)y, (int)width, (int)height, null);
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    /**
     * DRM marks are drawn only on ExtendedGraphics with a viewer whose isRedbc flag is set, at
     * zoom 1 using unscaled item coordinates; mode 1 also passes the page index, mode 0 does not,
     * and other modes draw nothing. The zoom is restored afterwards.
     */
    private final void drawDrm(Graphics2D graphics, int pageIndex, double scale, DrmItem item) {
        if(graphics instanceof ExtendedGraphics && this.viewer.isRedbc) {
            ExtendedGraphics extended = (ExtendedGraphics)graphics;
            double previousZoom = extended.getZoom();
            extended.setZoom(1.0D);
            if(item.getMode() == 1) {
                this.viewer.drmPainter.drawMark((ExtendedGraphics)graphics, pageIndex, item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getDataKey(), item.getDataValue());
            } else if(item.getMode() == 0) {
                this.viewer.drmPainter.drawMark((ExtendedGraphics)graphics, item.getX(), item.getY(), item.getWidth(), item.getHeight(), item.getDataKey(), item.getDataValue());
            }

            extended.setZoom(previousZoom);
        }
    }

    /**
     * Draws an image block. Type 1 holds a finished image; other types carry items and a renderer
     * that paints a background, and the items are drawn either straight onto the target or into an
     * offscreen image that is placed as one picture.
     */
    private final void drawImageBlock(Graphics2D graphics, double scale, ImageBlock block) {
        double x = block.getX() * scale;
        double y = block.getY() * scale;
        double width = block.getWidth() * scale;
        double height = block.getHeight() * scale;
        // For cell and table exports every block moves up by the footer offset, whatever its
        // repeat type.
        if((graphics instanceof CellGraphics || graphics instanceof TableGraphics) && this.model.getFooterOffset() > 0) {
            y -= (double)this.model.getFooterOffset();
        }

        if(block.getBlockType() == 1) {
            Image image = block.getImage();
            if(image != null) {
                if(graphics instanceof ExcelGraphics) {
                    ExcelGraphics excel = (ExcelGraphics)graphics;
                    excel.setTextColor(null);
                    excel.setFont(null);
                    excel.setHAlign(0);
                    excel.setVAlign(0);
                    excel.setValueType("Image");
                    excel.setFormatPattern(null);
                    excel.setBorder(null);
                    excel.drawImageCell(x, y, width, height, image);
                } else if(graphics instanceof TextGraphics) {
                    TextGraphics textGraphics = (TextGraphics)graphics;
                    textGraphics.setPenColor(null);
                    textGraphics.setFont(null);
                    textGraphics.setHAlign(0);
                    textGraphics.setVAlign(0);
                    textGraphics.setDrawType("Image");
                    textGraphics.setNumberFormat(null);
                    textGraphics.addImage(x, y, width, height, image);
                } else if(graphics instanceof PdfGraphics) {
                    PdfGraphics pdf = (PdfGraphics)graphics;
                    pdf.setFontInfo("", -1, -1);
                    pdf.setHAlign(0);
                    pdf.setVAlign(0);
                    pdf.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof CellGraphics) {
                    CellGraphics cell = (CellGraphics)graphics;
                    cell.setFontInfo("", -1, -1);
                    cell.setHAlign(0);
                    cell.setVAlign(0);
                    cell.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof ShapeGraphics) {
                    ShapeGraphics shape = (ShapeGraphics)graphics;
                    shape.setFontInfo("", -1, -1);
                    shape.setHAlign(0);
                    shape.setVAlign(0);
                    shape.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof GridGraphics) {
                    GridGraphics grid = (GridGraphics)graphics;
                    grid.setFontInfo("", -1, -1);
                    grid.setHAlign(0);
                    grid.setVAlign(0);
                    grid.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof LineGraphics) {
                    LineGraphics lineGraphics = (LineGraphics)graphics;
                    lineGraphics.setFontInfo("", -1, -1);
                    lineGraphics.setHAlign(0);
                    lineGraphics.setVAlign(0);
                    lineGraphics.drawImageCell(x, y, width, height, image);
                } else if(graphics instanceof TableGraphics) {
                    TableGraphics table = (TableGraphics)graphics;
                    table.setFontInfo("", -1, -1);
                    table.setHAlign(0);
                    table.setVAlign(0);
                    table.drawImageCell(x, y, width, height, image, 0, false, -1);
                } else if(graphics instanceof PptxGraphics) {
                    PptxGraphics pptx = (PptxGraphics)graphics;
                    pptx.setFontInfo("", -1, -1);
                    pptx.setHAlign(0);
                    pptx.setVAlign(0);
                    pptx.drawImageCell(x, y, width, height, image, 0);
                } else if(graphics instanceof FrameGraphics) {
                    ((FrameGraphics)graphics).drawImageCell(x, y, width, height, image);
                } else if(graphics instanceof ExtendedGraphics && !block.getImagePath().equals("")) {
                    String path = this.model.basePath + block.getImagePath();
                    ExtendedGraphics extended = (ExtendedGraphics)graphics;
                    double previousZoom = extended.getZoom();
                    extended.setZoom(1.0D);
                    extended.drawLinkedImage(path, image, (int)x, (int)y, (int)width, (int)height, null, null);
                    extended.setZoom(previousZoom);
                } else {
                    graphics.drawImage(image, (int)x, (int)y, (int)width, (int)height, null);
                }
            }
        } else {
            DrmRenderer renderer = block.getRenderer();
            renderer.setViewer(this.viewer);
            double savedX = 0.0D;
            double savedY = 0.0D;
            double savedWidth = 0.0D;
            double savedHeight = 0.0D;
            double originalScale = 0.0D;
            Image image = null;
            // Type 2 on ExtendedGraphics paints the background at factor 1 and then the items at
            // the page scale directly onto the target; an exception prints its stack trace and
            // stops the remaining items.
            if(block.getBlockType() == 2 && graphics instanceof ExtendedGraphics) {
                try {
                    renderer.setViewer(this.viewer);
                    renderer.paintBackground(graphics, (int)x, (int)y, 1.0D);
                    ItemList items = block.getItems();

                    for(int i = 0; i < items.size(); ++i) {
                        BaseItem item = (BaseItem)items.get(i);
                        if(item.getType().equals("UbiTextItem")) {
                            this.drawText(graphics, scale, (TextItem)item);
                        } else if(item.getType().equals("UbiCircleItem")) {
                            this.drawCircle(graphics, scale, (CircleItem)item);
                        } else if(item.getType().equals("UbiLineItem")) {
                            this.drawLine(graphics, scale, (LineItem)item);
                        } else if(item.getType().equals("UbiRectangleItem")) {
                            this.drawRect(graphics, scale, (RectItem)item);
                        } else if(item.getType().equals("UbiBarcodeItem")) {
                            this.drawBarcode(graphics, scale, (BarcodeItem)item);
                        } else if(item.getType().equals("UbiImageItem")) {
                            this.drawPictureItem(graphics, scale, (PictureItem)item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Graphics2D target;
                // Targets outside the exporters, and ExtendedGraphics when directDraw is off,
                // receive background and items directly; every exporter, and ExtendedGraphics when
                // directDraw is on, gets an offscreen image instead.
                if(!(graphics instanceof FrameGraphics) && !(graphics instanceof PdfGraphics) && !(graphics instanceof CellGraphics) && !(graphics instanceof PptxGraphics) && !(graphics instanceof TableGraphics) && !(graphics instanceof GridGraphics) && !(graphics instanceof LineGraphics) && !(graphics instanceof ShapeGraphics) && (!this.directDraw || !(graphics instanceof ExtendedGraphics)) && !(graphics instanceof ExcelGraphics) && !(graphics instanceof TextGraphics)) {
                    renderer.paintBackground(graphics, (int)x, (int)y, scale);
                    target = graphics;
                } else {
                    // exporters receive the block as one image drawn at three times the resolution
                    double renderScale = 3.0D;
                    originalScale = scale;
                    // scale is tripled for the offscreen pass, and the image is one unit larger
                    // than the block each way before tripling. Example: a 100 by 50 block gives a
                    // 303 by 153 image.
                    scale *= renderScale;
                    savedX = x;
                    savedY = y;
                    savedWidth = width;
                    savedHeight = height;
                    double imageWidth = (width + 1.0D) * renderScale;
                    double imageHeight = (height + 1.0D) * renderScale;
                    image = new BufferedImage((int)imageWidth, (int)imageHeight, BufferedImage.TYPE_INT_RGB);
                    Graphics imageGraphics = image.getGraphics();
                    imageGraphics.setColor(Color.white);
                    imageGraphics.fillRect(0, 0, (int)imageWidth, (int)imageHeight);
                    // The background and the items are painted onto the offscreen image's own
                    // graphics, starting at its origin.
                    renderer.paintBackground(image.getGraphics(), 0, 0, scale);
                    target = (Graphics2D)image.getGraphics();
                }

                ItemList items = block.getItems();

                for(int i = 0; i < items.size(); ++i) {
                    BaseItem item = (BaseItem)items.get(i);
                    if(item.getType().equals("UbiTextItem")) {
                        this.drawText(target, scale, (TextItem)item);
                    } else if(item.getType().equals("UbiCircleItem")) {
                        this.drawCircle(target, scale, (CircleItem)item);
                    } else if(item.getType().equals("UbiLineItem")) {
                        this.drawLine(target, scale, (LineItem)item);
                    } else if(item.getType().equals("UbiRectangleItem")) {
                        this.drawRect(target, scale, (RectItem)item);
                    } else if(item.getType().equals("UbiBarcodeItem")) {
                        this.drawBarcode(target, scale, (BarcodeItem)item);
                    } else if(item.getType().equals("UbiImageItem")) {
                        this.drawPictureItem(target, scale, (PictureItem)item);
                    }
                }

                // When the renderer is transparent, white pixels of the offscreen image, including
                // the white fill, become transparent.
                if(renderer.isTransparent() && image != null) {
                    image = ImageCodec.makeColorTransparent((BufferedImage)image, Color.white);
                }

                if(block.getBlockType() != 2 && this.directDraw && graphics instanceof ExtendedGraphics) {
                    // Restoring the original scale before placement matters because the script
                    // call below also uses scale.
                    scale = originalScale;
                    ((ExtendedGraphics)graphics).drawImage(image, (int)savedX, (int)savedY, (int)savedWidth, (int)savedHeight, null);
                } else if(graphics instanceof FrameGraphics) {
                    scale = originalScale;
                    ((FrameGraphics)graphics).drawImageCell(savedX, savedY, (int)savedWidth, (int)savedHeight, image);
                } else if(graphics instanceof PdfGraphics) {
                    scale = originalScale;
                    PdfGraphics pdf = (PdfGraphics)graphics;
                    pdf.setFontInfo("", -1, -1);
                    pdf.setHAlign(0);
                    pdf.setVAlign(0);
                    pdf.drawImageCell(savedX, savedY, savedWidth, savedHeight, image, 0);
                } else if(graphics instanceof CellGraphics) {
                    scale = originalScale;
                    CellGraphics cell = (CellGraphics)graphics;
                    cell.setFontInfo("", -1, -1);
                    cell.setHAlign(0);
                    cell.setVAlign(0);
                    cell.drawImageCell(savedX, savedY, savedWidth, savedHeight, image, 0);
                } else if(graphics instanceof ShapeGraphics) {
                    scale = originalScale;
                    ShapeGraphics shape = (ShapeGraphics)graphics;
                    shape.setFontInfo("", -1, -1);
                    shape.setHAlign(0);
                    shape.setVAlign(0);
                    shape.drawImageCell(savedX, savedY, savedWidth, savedHeight, image, 0);
                } else if(graphics instanceof GridGraphics) {
                    scale = originalScale;
                    GridGraphics grid = (GridGraphics)graphics;
                    grid.setFontInfo("", -1, -1);
                    grid.setHAlign(0);
                    grid.setVAlign(0);
                    grid.drawImageCell(savedX, savedY, savedWidth, savedHeight, image, 0);
                } else if(graphics instanceof LineGraphics) {
                    scale = originalScale;
                    LineGraphics lineGraphics = (LineGraphics)graphics;
                    lineGraphics.setFontInfo("", -1, -1);
                    lineGraphics.setHAlign(0);
                    lineGraphics.setVAlign(0);
                    lineGraphics.drawImageCell(savedX, savedY, savedWidth, savedHeight, image);
                } else if(graphics instanceof TableGraphics) {
                    scale = originalScale;
                    TableGraphics table = (TableGraphics)graphics;
                    table.setFontInfo("", -1, -1);
                    table.setHAlign(0);
                    table.setVAlign(0);
                    table.drawImageCell(savedX, savedY, savedWidth, savedHeight, image, 0, false, -1);
                } else if(graphics instanceof PptxGraphics) {
                    scale = originalScale;
                    PptxGraphics pptx = (PptxGraphics)graphics;
                    pptx.setFontInfo("", -1, -1);
                    pptx.setHAlign(0);
                    pptx.setVAlign(0);
                    pptx.drawImageCell(savedX, savedY, savedWidth, savedHeight, image, 0);
                } else if(graphics instanceof ExcelGraphics) {
                    scale = originalScale;
                    ExcelGraphics excel = (ExcelGraphics)graphics;
                    excel.setTextColor(null);
                    excel.setFont(null);
                    excel.setHAlign(0);
                    excel.setVAlign(0);
                    excel.setValueType("Image");
                    excel.setFormatPattern(null);
                    excel.setBorder(null);
                    excel.drawImageCell(savedX, savedY, savedWidth, savedHeight, image);
                } else if(graphics instanceof TextGraphics) {
                    scale = originalScale;
                    TextGraphics textGraphics = (TextGraphics)graphics;
                    textGraphics.setPenColor(null);
                    textGraphics.setFont(null);
                    textGraphics.setHAlign(0);
                    textGraphics.setVAlign(0);
                    textGraphics.setDrawType("Image");
                    textGraphics.setNumberFormat(null);
                    textGraphics.addImage(savedX, savedY, savedWidth, savedHeight, image);
                }
            }

            // Script-type blocks on a Graphics2DWrapper also run their script, loaded from the
            // block's source, at the block's unscaled position and the page scale.
            if(graphics instanceof Graphics2DWrapper) {
                if(block.hasScript() && "SCRIPT".equals(block.getScriptType())) {
                    ScriptRenderer script = ScriptLoader.load(block.getScriptSource());
                    renderer.runScript(graphics, block.getX(), block.getY(), scale, script);
                }
            }
        }
    }

    /**
     * Draws up to six border lines of a box: top, bottom, left, right and the two diagonals, each
     * only when its style is above -1 and its width above 0. Coordinates are rounded to five
     * decimal places first.
     */
    private final void drawCellBorders(Graphics2D graphics, double x, double y, double width, double height, String borderKey, double scale) {
        BorderSet borderSet = this.model.getBorderSet(borderKey);
        double left = x;
        double top = y;
        double right = left + width;
        double bottom = top + height;
        double roundedLeft = MathUtil.round(left, 5);
        double roundedTop = MathUtil.round(top, 5);
        double roundedRight = MathUtil.round(right, 5);
        double roundedBottom = MathUtil.round(bottom, 5);
        LineStyle topLine = this.model.getLineStyle(borderSet.getTop());
        if(topLine.getStyle() > -1 && topLine.getWidth() > 0) {
            // Same width rule as drawLine: scaled and truncated for most targets, unscaled for
            // ExtendedGraphics.
            int lineWidth = (int)(topLine.getWidth() * scale);
            if(graphics instanceof ExtendedGraphics) {
                lineWidth = topLine.getWidth();
            }

            Painter.drawLine(graphics, roundedLeft, roundedTop, roundedRight, roundedTop, this.getColor(topLine.getColorKey()), topLine.getStyle(), lineWidth, true);
        }

        LineStyle bottomLine = this.model.getLineStyle(borderSet.getBottom());
        if(bottomLine.getStyle() > -1 && bottomLine.getWidth() > 0) {
            int lineWidth = (int)(bottomLine.getWidth() * scale);
            if(graphics instanceof ExtendedGraphics) {
                lineWidth = bottomLine.getWidth();
            }

            Painter.drawLine(graphics, roundedLeft, roundedBottom, roundedRight, roundedBottom, this.getColor(bottomLine.getColorKey()), bottomLine.getStyle(), lineWidth, false);
        }

        LineStyle leftLine = this.model.getLineStyle(borderSet.getLeft());
        if(leftLine.getStyle() > -1 && leftLine.getWidth() > 0) {
            int lineWidth = (int)(leftLine.getWidth() * scale);
            if(graphics instanceof ExtendedGraphics) {
                lineWidth = leftLine.getWidth();
            }

            Painter.drawLine(graphics, roundedLeft, roundedTop, roundedLeft, roundedBottom, this.getColor(leftLine.getColorKey()), leftLine.getStyle(), lineWidth, true);
        }

        LineStyle rightLine = this.model.getLineStyle(borderSet.getRight());
        if(rightLine.getStyle() > -1 && rightLine.getWidth() > 0) {
            int lineWidth = (int)(rightLine.getWidth() * scale);
            if(graphics instanceof ExtendedGraphics) {
                lineWidth = rightLine.getWidth();
            }

            Painter.drawLine(graphics, roundedRight, roundedTop, roundedRight, roundedBottom, this.getColor(rightLine.getColorKey()), rightLine.getStyle(), lineWidth, false);
        }

        LineStyle diagonalDown = this.model.getLineStyle(borderSet.getDiagonalDown());
        if(diagonalDown.getStyle() > -1 && diagonalDown.getWidth() > 0) {
            int lineWidth = (int)(diagonalDown.getWidth() * scale);
            if(graphics instanceof ExtendedGraphics) {
                lineWidth = diagonalDown.getWidth();
            }

            // The down diagonal runs from top-left to bottom-right; the up diagonal below runs
            // from bottom-left to top-right.
            Painter.drawLine(graphics, roundedLeft, roundedTop, roundedRight, roundedBottom, this.getColor(diagonalDown.getColorKey()), diagonalDown.getStyle(), lineWidth, true);
        }

        LineStyle diagonalUp = this.model.getLineStyle(borderSet.getDiagonalUp());
        if(diagonalUp.getStyle() > -1 && diagonalUp.getWidth() > 0) {
            int lineWidth = (int)(diagonalUp.getWidth() * scale);
            if(graphics instanceof ExtendedGraphics) {
                lineWidth = diagonalUp.getWidth();
            }

            Painter.drawLine(graphics, roundedLeft, roundedBottom, roundedRight, roundedTop, this.getColor(diagonalUp.getColorKey()), diagonalUp.getStyle(), lineWidth, true);
        }

    }

    /**
     * Called at the start of drawPage; a new table means fonts built for an earlier page or scale
     * are not reused.
     */
    private final void startFontCache() {
        this.fontCache = new Hashtable();
    }

    private final void endFontCache() {
        this.fontCache = null;
    }

    /**
     * An unknown colour key gives black instead of failing.
     */
    private final Color getColor(String colorKey) {
        ColorDef colorDef = this.model.getColorDef(colorKey);
        return colorDef != null?colorDef.getColor():new Color(0, 0, 0);
    }

    /**
     * Fonts are cached per key for one drawPage, so the scale of the first request for a key
     * decides its size for the whole page. At scale 1 or more the size is rounded, below 1 it is
     * truncated: size 10 at 1.25 gives 13, at 0.75 gives 7.
     */
    private final Font getFont(String fontKey, double scale) {
        if(this.fontCache != null) {
            Font font = (Font)this.fontCache.get(fontKey);
            if(font == null) {
                FontDef fontDef = this.model.getFontDef(fontKey);
                int size;
                if(scale >= 1.0D) {
                    size = (int)(fontDef.getSize() * scale + 0.5D);
                } else {
                    size = (int)(fontDef.getSize() * scale);
                }

                font = new Font(fontDef.getName(), fontDef.getStyle(), size);
                this.fontCache.put(fontKey, font);
            }

            return font;
        } else {
            // Without an open cache every key gets the same plain 10-point Dialog font.
            return new Font("Dialog", Font.PLAIN, 10);
        }
    }

    public final void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    public final void setExportOnly(boolean exportOnly) {
        this.exportOnly = exportOnly;
    }

    /**
     * Compares page size, margins, creator name and creator version in that order; the first
     * mismatch decides. This document's creatorName and creatorVersion must not be null.
     */
    private boolean layoutDiffers(UbiDocument other) {
        boolean differs = false;
        if(this.pageWidth != other.pageWidth) {
            differs = true;
        } else if(this.pageHeight != other.pageHeight) {
            differs = true;
        } else if(this.rightMargin != other.rightMargin) {
            differs = true;
        } else if(this.bottomMargin != other.bottomMargin) {
            differs = true;
        } else if(this.topMargin != other.topMargin) {
            differs = true;
        } else if(this.leftMargin != other.leftMargin) {
            differs = true;
        } else if(!this.creatorName.equals(other.creatorName)) {
            differs = true;
        } else if(!this.creatorVersion.equals(other.creatorVersion)) {
            differs = true;
        }

        return differs;
    }

    /**
     * Loads the file into a new document and appends it; appendDocument reads that document's
     * model and title, so it relies on the load succeeding.
     */
    public final void appendFile(String filePath) {
        UbiDocument document = new UbiDocument(filePath);
        document.loadDocument();
        this.appendDocument(document);
    }

    /**
     * Merges another document's pages after this one's and records the new part. Example: this
     * document has 5 pages and the other 3, so the first append records parts (1, 5) and (6, 3)
     * and leaves the cursor at 8.
     */
    public final void appendDocument(UbiDocument document) {
        if(this.startIndexes == null) {
            this.startIndexes = new Vector();
        }

        if(this.pageCounts == null) {
            this.pageCounts = new Vector();
        }

        this.hasDocInfo = true;
        int startIndex = this.model.getPageCount() + 1;
        // The first append also records this document's own pages as the part starting at page 1.
        if(this.startIndexes.size() < 1) {
            this.startIndexes.add(new Integer(1));
            this.pageCounts.add(new Integer(this.model.getPageCount()));
        }

        // Without initDocNames or a load with DocInfo elements, the first range is named with this
        // document's title, so each range has its name.
        if(this.docNames == null) {
            this.initDocNames();
        }

        this.docNames.add(document.getTitle());
        // startIndex was taken before the merge, so it points at the first appended page; the
        // cursor is then moved to the new page count.
        this.model.appendModel(document.model);
        this.pageCursor = this.model.getPageCount();
        this.startIndexes.add(new Integer(startIndex));
        this.pageCounts.add(new Integer(document.getModel().getPageCount()));
        // The flag is sticky: once any merged document differs it stays true.
        if(!this.formatDiffers) {
            this.formatDiffers = this.layoutDiffers(document);
        }

    }

    /**
     * Inserts the other model's pages at index but records no part, name or cursor change; only
     * the layout comparison runs.
     */
    public final void insertDocument(int index, UbiDocument document) {
        this.model.insertModel(index, document.getModel());
        if(!this.formatDiffers) {
            this.formatDiffers = this.layoutDiffers(document);
        }

    }

    /**
     * Replaces any existing name list with one holding only this document's own title.
     */
    public final void initDocNames() {
        this.docNames = new Vector();
        this.docNames.add(this.model.getTitle());
    }

    public final void finishModel() {
        this.model.finish();
    }

    /**
     * Collects, for every visible item other than circles, lines, images and rectangles on the
     * pages of one recorded part, the pair x and x + width; a negative index covers all pages.
     * Example: text items at x 10 width 40 and x 60 width 20 give [10, 50, 60, 80].
     */
    public final int[] getRangeBounds(int index) {
        int[] bounds = new int[0];
        int endPage = this.model.getPageCount();
        int startPage = 0;
        if(index >= 0) {
            // A part with 1-based start s and count c covers model pages s to s + c - 1; the loop
            // index is 0-based, hence -1 here and +1 in getPage.
            startPage = this.getStartIndex(index) - 1;
            endPage = startPage + this.getPageCount(index);
        }

        for(int i = startPage; i < endPage; ++i) {
            ItemList items = this.model.getPage(i + 1).getItems();

            for(int j = 0; j < items.size(); ++j) {
                BaseItem item = (BaseItem)items.get(j);
                if(item.isVisible() && !item.getType().equals("UbiCircleItem") && !item.getType().equals("UbiLineItem") && !item.getType().equals("UbiImageItem") && !item.getType().equals("UbiRectangleItem")) {
                    int[] previous = bounds;
                    bounds = new int[previous.length + 2];
                    System.arraycopy(previous, 0, bounds, 0, previous.length);
                    bounds[previous.length] = item.getX();
                    bounds[previous.length + 1] = item.getX() + item.getWidth();
                }
            }
        }

        return bounds;
    }

    /**
     * A non-empty list turns on org-image export and an empty or null list turns it off; the list
     * itself is kept either way.
     */
    public final void setPageRanges(Vector pageRanges) {
        if(pageRanges != null && pageRanges.size() >= 1) {
            this.exportAsOrgImage = true;
        } else {
            this.exportAsOrgImage = false;
        }

        this.pageRanges = pageRanges;
    }

    public final void sortRepeatPages() {
        if(this.exportAsOrgImage) {
            int maxCount = 0;
            // Pages 1 to pageMap.size() are visited, so the recorded source pages must be numbered
            // 1 to n with no gaps, or the lookup of a missing key fails.
            int size = this.pageMap.size();
            this.pageOrder = new Vector();

            for(int page = 1; page <= size; ++page) {
                int[] range = this.findPageRange(page);
                if(range != null) {
                    int rangeStart = range[0];
                    int rangeEnd = range[1];

                    for(int i = rangeStart; i <= rangeEnd; ++i) {
                        // maxCount is the largest number of copies recorded for any page of the
                        // range. Example: "1" mapped to ["1", "2"] and "2" to ["3", "4"] in range
                        // [1, 2] give 2 and the order "1", "3", "2", "4".
                        maxCount = Math.max(((Vector)this.pageMap.get(Integer.toString(i))).size(), maxCount);
                    }

                    // pages of a range are interleaved: first copy of each page, then the second, and so on
                    for(int copy = 0; copy < maxCount; ++copy) {
                        for(int i = rangeStart; i <= rangeEnd; ++i) {
                            Vector pages = (Vector)this.pageMap.get(Integer.toString(i));
                            if(copy < pages.size()) {
                                this.pageOrder.add(pages.get(copy));
                            }
                        }
                    }

                    // The loop jumps to the range's last page, so the loop increment continues
                    // after the range.
                    page = rangeEnd;
                } else {
                    // Pages outside every range keep all their recorded copies in recording order.
                    Vector pages = (Vector)this.pageMap.get(Integer.toString(page));

                    for(int i = 0; i < pages.size(); ++i) {
                        this.pageOrder.add(pages.get(i));
                    }
                }
            }
        }

    }

    /**
     * Returns the first range whose inclusive ends contain the page, or null when none does.
     */
    private int[] findPageRange(int page) {
        for(int i = 0; i < this.pageRanges.size(); ++i) {
            int[] range = (int[])this.pageRanges.get(i);
            if(page >= range[0] && page <= range[1]) {
                return range;
            }
        }

        return null;
    }

    public final void setViewer(UbiViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * These accessors read the stored page directly and throw for a number with no page, unlike
     * isPageEnabled and getPageName.
     */
    public final int getPageHeightAt(int index) {
        return this.model.getPage(index).getPageHeight();
    }

    public final int getPageWidthAt(int index) {
        return this.model.getPage(index).getPageWidth();
    }

    public final int getPageXAt(int index) {
        return this.model.getPage(index).getPageX();
    }

    public final int getPageYAt(int index) {
        return this.model.getPage(index).getPageY();
    }

    public final String getPageTitleAt(int index) {
        return this.model.getPage(index).getTitle();
    }

    public final String getPageSubtitleAt(int index) {
        return this.model.getPage(index).getSubtitle();
    }

    /**
     * Returns the list field itself from the last drawDocItems call; the next draw replaces it
     * with a new list or null.
     */
    public final ArrayList getHighlightItems() {
        return this.highlightItems;
    }
}
