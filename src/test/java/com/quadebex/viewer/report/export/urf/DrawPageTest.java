/*
 * Covers drawing of document pages through UbiDocument.drawPage. load builds three identical pages
 * from the given items, sharing the DEFS definitions and a small red picture. Each test draws one
 * page onto a white image, a mocked screen canvas or a spreadsheet page made by PrintDocument,
 * then checks pixels, decoded barcodes, voice entries or cell values. At scale 2 every item
 * coordinate is doubled, which is how the sampled pixel positions are chosen. The static helpers
 * white, decode and DEFS are also used by DocumentFileTest.
 */
package com.quadebex.viewer.report.export.urf;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import app.print.PrintDocument;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.preview.VoiceHelper;
import device.ExtendedGraphics;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import model.TextItem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.junit.jupiter.api.io.TempDir;
import script.ScriptLoader;

class DrawPageTest {
    @TempDir
    Path dir;

    // Border "box": a 3-unit red top edge and a 1-unit black bottom edge; "n" draws nothing.
    static final String DEFS = "<Color key='k' value='#000000'/><Color key='r' value='#ff0000'/><Color key='y' value='#ffff00'/>"
        + "<Color key='b' value='#0000ff'/><LineStyle key='n' style='-1' width='0' colorKey='k'/>"
        + "<LineStyle key='t' style='0' width='1' colorKey='k'/><LineStyle key='d' style='1' width='1' colorKey='k'/><LineStyle key='w' style='0' width='3' colorKey='r'/>"
        + "<Border key='n' top='n' bottom='n' left='n' right='n' diagonalDown='n' diagonalUp='n'/>"
        + "<Border key='box' top='w' bottom='t' left='n' right='n' diagonalDown='n' diagonalUp='n'/>"
        + "<Font key='f' name='Dialog' style='0' size='10'/>";
    /**
     * An unclosed text item tag: black Dialog text, no border, 60x10 at x=10. Callers append y,
     * text and other attributes, then close it with "/>".
     */
    static final String TEXT = "<UbiTextItem fontKey='f' textColor='k' borderKey='n' transparent='true' height='10' width='60' x='10' ";

    /**
     * One viewer per test instance; load turns on excelExportLineItem and tests set further flags
     * on it before drawing.
     */
    UbiViewer viewer = new UbiViewer();

    /**
     * Writes a 4x4 red PNG and a 300x200 document whose image p points at it by absolute path. The
     * items are repeated on three pages, so a test can draw page 2 of a total of 3.
     */
    UbiDocument load(String items) throws Exception {
        BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 4, 4);
        ImageIO.write(red, "png", this.dir.resolve("pic.png").toFile());
        Path path = this.dir.resolve("doc.xml");
        String page = "<Page width='300' height='200'>" + items + "</Page>";
        Files.writeString(path, "<Doc width='300' height='200'>" + DEFS + "<Image key='p' sourceType='2' path='"
            + this.dir.resolve("pic.png") + "'/>" + page + page + page + "</Doc>");
        UbiDocument document = new UbiDocument(path.toString());
        assertTrue(document.loadDocument());
        this.viewer.excelExportLineItem = true;
        document.setViewer(this.viewer);
        return document;
    }

    /**
     * A new TYPE_INT_RGB image starts black, so it is filled white; any pixel not drawn then reads
     * 0xFFFFFF.
     */
    static BufferedImage white(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        return image;
    }

    /**
     * Reads the barcode in the given rectangle with ZXing's MultiFormatReader; decode throws if
     * nothing is found, which fails the test.
     */
    static String decode(BufferedImage image, int x, int y, int width, int height) throws Exception {
        // The part is copied onto white with a quiet zone of 20 pixels around it.
        BufferedImage part = white(width + 40, height + 40);
        part.createGraphics().drawImage(image.getSubimage(x, y, width, height), 20, 20, null);
        int[] pixels = part.getRGB(0, 0, width + 40, height + 40, null, 0, width + 40);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width + 40, height + 40, pixels))),
            Map.of(DecodeHintType.TRY_HARDER, true)).getText();
    }

    static int rgb(BufferedImage image, int x, int y) {
        // Drops the alpha byte so results compare against plain 0xRRGGBB values.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    // The pixel with each channel rounded to 0 or 255.
    static int near(BufferedImage image, int x, int y) {
        int pixel = rgb(image, x, y);
        int result = 0;
        // Example: 0x7F10C0 gives 0x7F→00, 0x10→00 and 0xC0→FF, so 0x0000FF.
        for(int shift = 0; shift < 24; shift += 8) {
            result |= ((pixel >> shift & 0xFF) >= 0x80 ? 0xFF : 0) << shift;
        }
        return result;
    }

    @Test
    void drawsEveryItemOnAnImage() throws Exception {
        UbiDocument document = this.load("<UbiRectangleItem x='10' y='10' width='40' height='20' lineStyleKey='t' backgroundColor='y' cornerType='1' cornerRadius='5'/>"
            + "<UbiCircleItem x='60' y='10' width='40' height='20' lineStyleKey='t' backgroundColor='b'/>"
            + "<UbiRectangleItem x='110' y='10' width='20' height='20' lineStyleKey='t' backgroundColor='r' visible='false'/>"
            + "<UbiImageItem x='140' y='10' width='20' height='20' imageKey='p' borderKey='n'/>"
            + "<UbiBarcodeItem x='10' y='50' width='60' height='60' barcodeType='19' data='QR here' rotation='90' transparent='true' borderKey='n'/>"
            + "<UbiBarcodeItem x='80' y='50' width='150' height='40' barcodeType='0' data='C-128' transparent='true' borderKey='n'/>"
            + "<UbiBarcodeItem x='80' y='100' width='100' height='20' barcodeType='3' data='abc' transparent='true' borderKey='n'/>"
            + "<ImageBlock blockType='0' x='200' y='120' width='50' height='40' background='#00ff00'>"
            + "<UbiLineItem x='200' y='150' width='50' height='0' lineStyleKey='t'/></ImageBlock>");
        BufferedImage image = white(600, 400);
        // Page 2 at scale 2: the rounded rectangle spans x 20..100 and y 20..60, the circle x
        // 120..200, the hidden one x 220..260 and the image x 280..320. The samples at y=40
        // therefore hit the middle of each.
        document.drawPage(image.createGraphics(), 2.0, 2);
        assertEquals(0xFFFF00, rgb(image, 60, 40));
        assertEquals(0x0000FF, rgb(image, 160, 40));
        assertEquals(0xFFFFFF, rgb(image, 240, 40), "an invisible item is not drawn");
        assertEquals(0xFF0000, rgb(image, 300, 40));
        // The item at (10,50), 60x60, covers x 20..140 and y 100..220 at scale 2. The rectangle
        // (0,90,150,140) holds it with some margin despite its 90-degree rotation.
        assertEquals("QR here", decode(image, 0, 90, 150, 140));
        // The item at (80,50), 150x40, covers x 160..460 and y 100..180, inside the rectangle
        // (150,90,320,100).
        assertEquals("C-128", decode(image, 150, 90, 320, 100));
        // The type 3 item at (80,100), 100x20, covers x 160..360 and y 200..240, so row 220 is
        // sampled every 5 pixels across its width.
        for(int x = 160; x < 360; x += 5) {
            assertEquals(0xFFFFFF, rgb(image, x, 220), "data EAN-13 cannot encode draws no bars");
        }

        // The block at (200,120), 50x40, covers x 400..500 and y 240..320. Its green background
        // shows at y=250, and its line at y=150 lands on row 300 in black.
        assertEquals(0x00FF00, rgb(image, 450, 250));
        assertEquals(0, rgb(image, 450, 300));
    }

    @Test
    void voiceTextOfAShapeIsRegisteredOnTheScreen() throws Exception {
        UbiDocument document = this.load("<UbiRectangleItem x='10' y='10' width='40' height='20' lineStyleKey='t' backgroundColor='y' voiceText='box'/>");
        List<String> voices = new ArrayList<>();
        this.viewer.isVoiceye = true;
        this.viewer.voiceHelper = new VoiceHelper() {
            public void addText(int x, int y, int width, int height, String voiceText, String text) {
                voices.add(x + "," + y + " " + voiceText + "|" + text);
            }

            public boolean registerImage(int pageCount, int pageIndex, String path) {
                return false;
            }
        };
        // A screen canvas that draws on an image: its own methods run, the Graphics2D ones go to the image.
        BufferedImage image = white(100, 100);
        Graphics2D g = image.createGraphics();
        ExtendedGraphics screen = mock(ExtendedGraphics.class, withSettings().useConstructor().defaultAnswer(call ->
            Modifier.isAbstract(call.getMethod().getModifiers()) ? call.getMethod().invoke(g, call.getArguments()) : call.callRealMethod()));
        // At scale 1 the rectangle is reported once with its position, its voice text and an empty
        // text. Its yellow fill still reaches the image, because drawing goes through g.
        document.drawPage(screen, 1.0, 1);
        assertEquals(List.of("10,10 box|"), voices);
        assertEquals(0xFFFF00, rgb(image, 30, 20));
    }

    @Test
    void cellBorderEdgesLieInsideTheBox() throws Exception {
        UbiDocument document = this.load("<UbiTextItem x='10' y='10' width='100' height='20' fontKey='f' textColor='k' borderKey='box' transparent='true' text=''/>");
        BufferedImage image = white(600, 400);
        // At scale 2 the box spans x 20..220 and y 20..60. The rows sampled at x=100 sit just
        // outside and just inside its top and bottom edges.
        document.drawPage(image.createGraphics(), 2.0, 1);
        // At scale 2 the top edge is 6 pixels (20..25) and the bottom edge 2 (58..59).
        assertEquals(0xFFFFFF, rgb(image, 100, 19));
        assertEquals(0xFF0000, rgb(image, 100, 20));
        assertEquals(0xFF0000, rgb(image, 100, 25));
        assertEquals(0xFFFFFF, rgb(image, 100, 26));
        assertEquals(0, rgb(image, 100, 59));
        assertEquals(0xFFFFFF, rgb(image, 100, 60));
        // Pixel (20,40) is on the left edge halfway down, where border n has no line.
        assertEquals(0xFFFFFF, rgb(image, 20, 40), "a style -1 edge draws nothing");
    }

    /**
     * Collects cells row by row: numeric cells as the value plus the format string of their style,
     * string cells as their text. Other cell types are skipped.
     */
    List<String> cells(XSSFSheet sheet) {
        List<String> values = new ArrayList<>();
        for(Row row : sheet) {
            for(Cell cell : row) {
                if(cell.getCellType() == CellType.NUMERIC) {
                    values.add(cell.getNumericCellValue() + " " + cell.getCellStyle().getDataFormatString());
                } else if(cell.getCellType() == CellType.STRING) {
                    values.add(cell.getStringCellValue());
                }
            }
        }
        return values;
    }

    @Test
    void drawsOnTheSpreadsheetThroughPrintDocument() throws Exception {
        // Page 2 of 3 is drawn. The page tokens become "3-2" and "Page 2 of 3", the NUMBER item
        // becomes a numeric cell with its pattern, and the DATE item becomes the text 2024-01-02.
        UbiDocument document = this.load(TEXT + "y='0' text='^totalpage^-^page^'/>" + TEXT + "y='10' text='p3^page^'/>"
            + TEXT + "y='20' text='Page ^page^ of ^totalpage^'/>"
            + TEXT + "y='30' formatType='NUMBER' formatPattern='#,##0.0' value='1234.5' text='1,234.5'/>"
            + TEXT + "y='40' formatType='DATE' formatPattern='YYYY-MM-DD' value='20240102' text='2024-01-02'/>"
            + TEXT + "y='50' formatType='STRING' value='007' text='seven'/>"
            + TEXT + "y='60' repeatType='2' text='loose'/>"
            + "<UbiTextItem x='100' y='100' width='60' height='20' fontKey='f' textColor='k' borderKey='box' backgroundColor='y' repeatType='2' repeatFixed='true' text='fixed'/>"
            + "<UbiBarcodeItem x='180' y='100' width='50' height='50' barcodeType='19' data='sheet QR' transparent='true' borderKey='n'/>"
            + "<UbiImageItem x='240' y='100' width='20' height='20' imageKey='p' borderKey='n'/>"
            + "<UbiRectangleItem x='10' y='160' width='40' height='20' lineStyleKey='t' backgroundColor='y'/>"
            + "<UbiRectangleItem x='60' y='160' width='40' height='20' lineStyleKey='n' backgroundColor='y'/>"
            + "<UbiRectangleItem x='110' y='160' width='40' height='20' lineStyleKey='d' backgroundColor='y'/>");
        PrintDocument print = new PrintDocument("T", "S", "Portrait", "A4", 300, 200, 10, 10, 10, 10, "Excel", true);
        File file = this.dir.resolve("out.xlsx").toFile();
        print.setOutputFile(file.getPath());
        // The same page is drawn twice, onto sheet 0 with excelOrgItemType off and onto sheet 1
        // with it on. On sheet 1 the STRING item gives its text seven rather than its value 007.
        for(int sheet = 0; sheet < 2; ++sheet) {
            this.viewer.excelOrgItemType = sheet == 1;
            Graphics2D g = print.createNamedPage(sheet, "s" + sheet, new ArrayList());
            document.drawPage(g, 1.0, 2);
            print.finishPage(g);
        }

        print.reset(null);
        assertEquals(-1, ((TextItem)document.getModel().getPage(2).getItems().get(6)).getRepeatType(), "loose repeat type 2 becomes -1");
        try(XSSFWorkbook book = new XSSFWorkbook(file)) {
            List<String> plain = this.cells(book.getSheetAt(0));
            assertTrue(plain.containsAll(List.of("3-2", "p5", "Page 2 of 3", "1234.5 #,##0.0", "2024-01-02", "007", "loose")), plain.toString());
            assertFalse(plain.contains("fixed"), "fixed repeated text goes as an image");
            List<String> orgType = this.cells(book.getSheetAt(1));
            assertTrue(orgType.contains("seven") && orgType.contains("1234.5 #,##0.0"), orgType.toString());
            List<BufferedImage> pictures = new ArrayList<>();
            List<String> lines = new ArrayList<>();
            // Pictures are decoded back into images; any other shape is treated as a simple shape,
            // and its outline is classed as none, a preset dash or solid.
            for(XSSFShape shape : book.getSheetAt(0).getDrawingPatriarch().getShapes()) {
                if(shape instanceof XSSFPicture) {
                    pictures.add(ImageIO.read(new ByteArrayInputStream(((XSSFPicture)shape).getPictureData().getData())));
                } else {
                    CTLineProperties line = ((XSSFSimpleShape)shape).getCTShape().getSpPr().getLn();
                    lines.add(line.isSetNoFill() ? "none" : line.isSetPrstDash() ? line.getPrstDash().getVal().toString() : "solid");
                }
            }

            // The three rectangles use line styles t, n and d in that order, which come out as
            // solid, no outline and sysDash.
            assertEquals(List.of("solid", "none", "sysDash"), lines);
            // One picture each for the fixed repeated text, the barcode and the image item.
            assertEquals(3, pictures.size());
            // The fixed text is drawn 3x (180 x 60) with its border: 9 red rows on top, 3 black at
            // the bottom. It is stored as JPEG, so colours are compared loosely.
            BufferedImage text = pictures.stream().filter(p -> p.getWidth() == 180).findFirst().get();
            // y=4 lies in the red top band, (170,30) in the yellow fill, and y=58 in the black
            // bottom band. near rounds each channel to absorb JPEG noise.
            assertEquals(List.of(0xFF0000, 0xFFFF00, 0), List.of(near(text, 90, 4), near(text, 170, 30), near(text, 90, 58)));
            // The only 50-pixel-wide picture is the 50x50 barcode drawn at scale 1, so the whole
            // picture is decoded.
            BufferedImage qr = pictures.stream().filter(p -> p.getWidth() == 50).findFirst().get();
            assertEquals("sheet QR", decode(qr, 0, 0, 50, 50));
        }
    }

    @Test
    void scriptLoaderNamesAMissingClass() {
        // Asking ScriptLoader for a class that cannot be found has to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ScriptLoader.load("no.such.Script"));
    }
}
