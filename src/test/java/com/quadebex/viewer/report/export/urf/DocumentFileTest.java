/*
 * Covers loading and saving of UbiDocument. Each test writes the DOC template into a JUnit
 * temporary folder through load and loads it back. It then changes save flags, merges in another
 * file or streams pages, saves, and reloads the output to check pages, definitions, names and page
 * ranges. One test also draws pages into images through a viewer, to compare pixels before and
 * after a save. In these tests getPage, getPageName, text and drawPage count pages from 1, while
 * writePage counts them from 0.
 */
package com.quadebex.viewer.report.export.urf;

import static org.junit.jupiter.api.Assertions.*;

import com.quadebex.viewer.report.preview.UbiViewer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import javax.imageio.ImageIO;

import model.CircleItem;
import model.DocumentModel;
import model.ImageBlock;
import model.TextItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentFileTest {
    /**
     * JUnit gives each test its own empty folder, so names such as in.xml and m.urf can be reused
     * across tests without clashing.
     */
    @TempDir
    Path dir;

    /**
     * The three %s slots are filled in order by load: the title, the colour value of key c1, and
     * extra markup placed after the last page, which the DocInfo test uses. Page one holds a
     * two-line text item, a line item and an image block whose circle uses line style l1. Page two
     * holds a single text item "2".
     */
    static final String DOC = "<Doc width='600' height='800' leftMargin='20' topMargin='30' contentWidth='540'"
        + " contentHeight='760' creatorName='hand' creatorVersion='1.0' title='%s'>"
        + "<Color key='c1' value='%s'/><LineStyle key='l1' style='0' width='2' colorKey='c1'/>"
        + "<Border key='b1' top='l1'/><Font key='f1' name='Dialog' style='1' size='12'/>"
        + "<Page name='one'><UbiTextItem x='10' y='5' width='50' height='9' textColor='c1' fontKey='f1'>"
        + "<text>a\nb</text></UbiTextItem><UbiLineItem x='0' width='90'/>"
        + "<ImageBlock blockType='2'><UbiCircleItem x='100' width='20' lineStyleKey='l1'/></ImageBlock></Page>"
        + "<Page name='two'><UbiTextItem x='100' width='20' text='2'/></Page>%s</Doc>";

    /**
     * Writes the filled template under the given name and fails the test at once if it cannot be
     * loaded, so callers always receive a loaded document. Calling it again with the same name
     * overwrites the earlier file.
     */
    UbiDocument load(String name, String title, String color, String extra) throws Exception {
        Path path = this.dir.resolve(name);
        Files.writeString(path, String.format(DOC, title, color, extra));
        UbiDocument document = new UbiDocument(path.toString());
        assertTrue(document.loadDocument());
        return document;
    }

    /**
     * Casts the first item of the page to TextItem, so it only suits pages whose first item is
     * text, as both template pages are.
     */
    static String text(UbiDocument document, int page) {
        return ((TextItem)document.getModel().getPage(page).getItems().get(0)).getText();
    }

    @Test
    void saveEachWayAndLoadBack() throws Exception {
        // {urfFormat, gzipOutput, directWrite}; the reader finds URF and gzip by itself.
        boolean[][] modes = {{true, true, false}, {false, true, false}, {false, false, false}, {true, false, true}};
        // Each mode starts from a freshly loaded document, so flags set in one round cannot leak
        // into the next.
        for (boolean[] mode : modes) {
            UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
            // Scale 1.5 is expected back after reloading, which shows the scale is written into
            // the saved file.
            document.setScale(1.5);
            document.setFilePath(this.dir.resolve("out.dat").toString());
            document.urfFormat = mode[0];
            document.gzipOutput = mode[1];
            document.directWrite = mode[2];
            document.save();
            // The save path ends in .dat, but the file is read back as out.urf or out.xml, so save
            // picks the extension from urfFormat.
            UbiDocument back = new UbiDocument(this.dir.resolve(mode[0] ? "out.urf" : "out.xml").toString());
            assertTrue(back.loadDocument(), Arrays.toString(mode));
            DocumentModel model = back.getModel();
            assertEquals(2, back.getTotalPages());
            assertEquals("a\nb", text(back, 1));
            assertEquals("two", back.getPageName(2));
            assertEquals(1.5, back.getScale());
            assertEquals("T", back.getTitle());
            assertEquals(2, model.getLineStyle("l1").getWidth());
            assertEquals("l1", model.getBorderSet("b1").getTop());
            assertEquals(12, model.getFontDef("f1").getSize());
            // Checks that the image block on page one survives each of the four modes.
            assertEquals(1, model.getPage(1).getImageBlocks().size());
        }
    }

    @Test
    void splitWritesOnePageEachThatLoadsAlone() throws Exception {
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        document.setFilePath(this.dir.resolve("s.urf").toString());
        // With splitPages, saving s.urf writes one file per page with an _n suffix. Here s_2.urf
        // holds page two alone as its page 1, and it still carries the document-wide content width
        // of 540.
        document.splitPages = true;
        document.save();
        UbiDocument second = new UbiDocument(this.dir.resolve("s_2.urf").toString());
        assertTrue(second.loadDocument());
        assertEquals(1, second.getTotalPages());
        assertEquals("2", text(second, 1));
        assertEquals(540, second.getModel().getContentWidth());
    }

    @Test
    void aBareFileNameIsSavedInTheWorkingFolder() throws Exception {
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        // A relative name resolves against the working folder, not the temporary one, which is why
        // the finally block deletes the file. nanoTime keeps the name from matching an existing
        // file.
        Path path = Path.of("bare" + System.nanoTime() + ".xml");
        document.setFilePath(path.toString());
        document.urfFormat = false;
        try {
            document.save();
            assertTrue(Files.isRegularFile(path));
        } finally {
            Files.deleteIfExists(path);
        }
    }

    @Test
    void newDocumentKeepsItsMarginsThroughTheContentSize() throws Exception {
        String path = this.dir.resolve("new.xml").toString();
        // The assertion below reads the four numbers after width and height back as the right,
        // bottom, top and left margins, in that order.
        UbiDocument document = new UbiDocument(null, path, 600, 800, 15, 25, 30, 20, "me", "2", "d");
        // The only page is closed and the model is finished before saving, and exactly one page is
        // expected back.
        document.endPage();
        document.finishModel();
        document.urfFormat = false;
        document.save();
        UbiDocument back = new UbiDocument(path);
        assertTrue(back.loadDocument());
        assertEquals(1, back.getTotalPages());
        assertArrayEquals(new int[]{15, 25, 30, 20}, new int[]{back.getRightMargin(), back.getBottomMargin(), back.getTopMargin(), back.getLeftMargin()});
        assertEquals("me", back.getCreatorName());
    }

    @Test
    void streamedPagesLoadAsOneDocument() throws Exception {
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        // writePage returns the number of bytes it wrote. The sum over both pages must equal the
        // stream size, so no bytes are written outside those two calls.
        document.setPageCursor(0);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        long written = document.writePage(stream, 0) + document.writePage(stream, 1);
        assertEquals(stream.size(), written);
        UbiDocument back = new UbiDocument("x.urf");
        // The output of the two separate writePage calls must parse as a single document holding
        // both pages.
        assertTrue(back.loadFromReader(new StringReader(stream.toString("UTF-8"))));
        assertEquals(2, back.getTotalPages());
        assertEquals("a\nb", text(back, 1));
        assertEquals(30, back.getRightMargin());
    }

    @Test
    void appendedFileKeepsItsColoursAndItsRangeSurvivesDirectWrite() throws Exception {
        // other.xml uses green for c1 while in.xml uses red, so both files define the same key
        // with different values.
        this.load("other.xml", "T", "#00ff00", "");
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        document.initDocNames();
        document.appendFile(this.dir.resolve("other.xml").toString());
        DocumentModel model = document.getModel();
        TextItem appended = (TextItem)model.getPage(3).getItems().get(0);
        // The appended page 3 still shows green under its text colour key, while c1 stays red. The
        // clashing colour therefore gets another key, and the font key f1 stays unchanged.
        assertEquals(0x00ff00, model.getColorDef(appended.getTextColor()).getColor().getRGB() & 0xffffff);
        assertEquals(0xff0000, model.getColorDef("c1").getColor().getRGB() & 0xffffff);
        assertEquals("f1", appended.getFontKey());
        assertEquals(3, model.getPage(3).getIndex());
        document.setFilePath(this.dir.resolve("m.urf").toString());
        document.directWrite = true;
        document.save();
        UbiDocument back = new UbiDocument(this.dir.resolve("m.urf").toString());
        assertTrue(back.loadDocument());
        assertTrue(back.hasDocInfoFlag());
        assertEquals(4, back.getTotalPages());
        // Range 1 starts at page 3 and spans 2 pages, the two pages appended after the first
        // file's two.
        assertEquals(3, back.getStartIndex(1));
        assertEquals(2, back.getPageCount(1));
        // Both files are titled T; the second range is named T1, taking its position as a suffix,
        // as in the DocInfo test.
        assertEquals("T1", back.getDocName(1));
        assertArrayEquals(new int[]{10, 60, 100, 120}, back.getRangeBounds(1));
    }

    @Test
    void directWriteNamesEveryRangeAndReportsAFileItCannotWrite() throws Exception {
        // The &amp; in the title attribute is read as &, and the double quotes sit inside a
        // single-quoted attribute. Both must survive being written out and read back as a range
        // name.
        this.load("other.xml", "Q&amp;A \"2\"", "#00ff00", "");
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        document.appendFile(this.dir.resolve("other.xml").toString());
        document.setFilePath(this.dir.resolve("m.urf").toString());
        document.directWrite = true;
        document.save();
        UbiDocument back = new UbiDocument(this.dir.resolve("m.urf").toString());
        assertTrue(back.loadDocument());
        assertEquals("T|Q&A \"2\"", back.getDocName(0) + "|" + back.getDocName(1));
        // The folder "none" does not exist, so save has to throw an IOException rather than return
        // quietly.
        document.setFilePath(this.dir.resolve("none/m.urf").toString());
        assertThrows(IOException.class, document::save);
    }

    /**
     * Draws the page at scale 1 onto a new 100x100 white image with a fresh viewer and returns its
     * pixels row by row, so pixel (x, y) sits at index y*100+x.
     */
    static int[] pixels(UbiDocument document, int page) {
        BufferedImage image = DrawPageTest.white(100, 100);
        document.setViewer(new UbiViewer());
        document.drawPage(image.createGraphics(), 1.0, page);
        return image.getRGB(0, 0, 100, 100, null, 0, 100);
    }

    @Test
    void appendedPictureDrawsBeforeAndAfterASaveBesideTheFirst() throws Exception {
        // The picture lives in a subfolder and b.xml refers to it by the relative path pic.png. It
        // has to be found next to b.xml both when b.xml is loaded alone and after it is appended
        // to a document in another folder.
        Path other = Files.createDirectories(this.dir.resolve("other"));
        BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(1, 2, 0x0000ff);
        ImageIO.write(picture, "png", other.resolve("pic.png").toFile());
        Files.writeString(other.resolve("b.xml"), "<Doc width='100' height='100'>" + DrawPageTest.DEFS + "<Image key='p' path='pic.png' pixelWidth='120' pixelHeight='120'/>"
            + "<Page width='100' height='100'><UbiImageItem x='10' y='10' width='40' height='40' imageKey='p' borderKey='n'/></Page></Doc>");
        UbiDocument alone = new UbiDocument(other.resolve("b.xml").toString());
        assertTrue(alone.loadDocument());
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        document.initDocNames();
        document.appendFile(other.resolve("b.xml").toString());
        // The 4x4 picture is drawn into a 40x40 box at (10,10), so each source pixel covers 10x10.
        // The blue pixel (1,2) therefore covers x 20..29 and y 30..39, and index 35*100+25 is
        // pixel (25,35) inside it.
        assertEquals(0x0000ff, pixels(alone, 1)[35 * 100 + 25] & 0xffffff);
        assertArrayEquals(pixels(alone, 1), pixels(document, 3));
        document.setFilePath(this.dir.resolve("m.urf").toString());
        document.directWrite = true;
        document.save();
        UbiDocument back = new UbiDocument(this.dir.resolve("m.urf").toString());
        assertTrue(back.loadDocument());
        assertArrayEquals(pixels(alone, 1), pixels(back, 3));
    }

    @Test
    void insertedPagesFollowTheGivenCount() throws Exception {
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        // The two pages of other.xml are inserted after page 1. Its clashing keys take the suffix
        // _1, including the line style of the circle nested in the image block.
        document.insertDocument(1, this.load("other.xml", "T", "#00ff00", ""));
        TextItem inserted = (TextItem)document.getModel().getPage(2).getItems().get(0);
        assertEquals("c1_1", inserted.getTextColor());
        ImageBlock block = (ImageBlock)document.getModel().getPage(2).getImageBlocks().get(0);
        assertEquals("l1_1", ((CircleItem)block.getItems().get(0)).getLineStyleKey());
        assertEquals("2", text(document, 3));
        // Page two of the first document moves from 2 to 4, and its stored index moves with it.
        assertEquals("two", document.getPageName(4));
        assertEquals(4, document.getModel().getPage(4).getIndex());
    }

    @Test
    void docInfoNamesRepeatedInARowGetTheirPosition() throws Exception {
        // Five ranges, named A, A, B, A, A in order. A name equal to the name of the range just
        // before it gets its position appended: range 1 becomes A1 and range 4 becomes A4, while
        // range 3 follows B and stays A.
        String ranges = "<DocInfo startindex='1' pagecount='1' docname='A'/><DocInfo startindex='2' pagecount='0' docname='A'/>"
            + "<DocInfo startindex='2' pagecount='1' docname='B'/><DocInfo startindex='3' pagecount='0' docname='A'/>"
            + "<DocInfo startindex='3' pagecount='0' docname='A'/>";
        UbiDocument document = this.load("in.xml", "T", "#ff0000", ranges);
        assertEquals("A,A1,B,A,A4", String.join(",", document.getDocName(0), document.getDocName(1), document.getDocName(2), document.getDocName(3), document.getDocName(4)));
    }

    @Test
    void repeatedPagesOfARangeAreInterleaved() throws Exception {
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        Vector ranges = new Vector();
        // One range covering pages 2 to 3, as an int pair.
        ranges.add(new int[]{2, 3});
        document.setPageRanges(ranges);
        document.setPageCursor(0);
        for (int page : new int[]{1, 2, 2, 3, 3, 4}) {
            // Six output pages are recorded, with pages 2 and 3 each appearing twice in a row.
            document.recordPage(page);
        }
        document.sortRepeatPages();
        // drawPage shows output page n from pageOrder[n-1]: the copies of pages 2 and 3 alternate.
        Field order = UbiDocument.class.getDeclaredField("pageOrder");
        order.setAccessible(true);
        assertEquals("[1, 2, 4, 3, 5, 6]", order.get(document).toString());
    }

    @Test
    void missingPagesAndFilesAreReported() throws Exception {
        UbiDocument document = this.load("in.xml", "T", "#ff0000", "");
        // The template has two pages, so page 3 is not enabled, and page 0 has the empty name
        // because numbering starts at 1.
        assertFalse(document.isPageEnabled(3));
        assertEquals("", document.getPageName(0));
        assertFalse(new UbiDocument(this.dir.resolve("none.urf").toString()).loadDocument());
        // Markup that is cut off makes loadFromReader return false instead of throwing.
        assertFalse(new UbiDocument("x.urf").loadFromReader(new StringReader("<Doc><Page>")));
    }
}
