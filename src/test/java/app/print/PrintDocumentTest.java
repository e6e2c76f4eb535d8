/*
 * Checks how PrintDocument turns drawing calls on its TextGraphics pages into an .xlsx workbook,
 * by reading the written file back with Apache POI. Each test opens a document with open, draws
 * pages from createPage or createNamedPage, ends each with finishPage, and only then calls write.
 * The column list handed to createPage is filled in by the document with the x positions of cell
 * edges, so tests also assert it directly. The cases cover cell styles, numbers, merges, pictures
 * and shapes, page setup, row heights and breaks across pages, the column cap and sheet name
 * clean-up.
 */
package app.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PageMargin;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintDocumentTest {
    /**
     * A fresh folder for each test, so out.xlsx never carries over from another test.
     */
    @TempDir
    File dir;

    /**
     * At 72 points to the inch, the margin 72 reads back as the left margin 1.0 and 54 as the
     * bottom margin 0.75, and "A3" as POI paper size 8; the page height 300 is what the filler
     * rows fill up to.
     */
    PrintDocument open(String format) {
        PrintDocument doc = new PrintDocument("Title", "Subject", "Landscape",
                "A3", 800, 300, 36, 72, 18, 54, format, true);
        // The output path has to be set before write, which reopens exactly this file.
        doc.setOutputFile(new File(dir, "out.xlsx").getPath());

        return doc;
    }

    XSSFWorkbook write(PrintDocument doc) throws Exception {
        // The workbook is read only after reset(null), the call these tests rely on to write it.
        doc.reset(null);

        // The caller owns the returned workbook and closes it with try-with-resources.
        return new XSSFWorkbook(new File(dir, "out.xlsx"));
    }

    @Test
    void writesPagesWithCellsPicturesAndShapes() throws Exception {
        PrintDocument doc = open("Excel");
        // Starts empty; the document adds each new column edge to it.
        ArrayList cols = new ArrayList();
        TextGraphics g = (TextGraphics) doc.createPage("First", cols);
        // The border map keeps a side's style name and its RRGGBB colour, read back as THIN and
        // FFFF0000.
        Hashtable border = new Hashtable();
        border.put("top", "thin");
        border.put("topColor", "FF0000");
        g.setFontDetails("Arial", Font.BOLD, 14);
        g.setPenColor(new Color(0x123456));
        g.setBackground(Color.YELLOW);
        g.setStyleMap(border);
        // HAlign 1 reads back as CENTER and VAlign 2 as BOTTOM.
        g.setHAlign(1);
        g.setVAlign(2);
        g.addText(0, 0, 100, 20, "Hello");
        // Cleared so the cells after "Hello" get no border.
        g.setStyleMap(null);
        // With the Number draw type the text "1234.5" is stored as the numeric value 1234.5 with
        // this format.
        g.setDrawType("Number");
        g.setNumberFormat("#,##0.00");
        g.addText(100, 0, 50, 20, "1234.5");
        g.setDrawType("");
        // At y 20, 150 wide, it ends past the edge at 100, so it is merged over A2:B2.
        g.addText(0, 20, 150, 20, "wide");
        // Shares y 40 with the picture; that row then holds one cell and is 30 tall, the span from
        // 40 to the rectangle at 70.
        g.addText(0, 40, 0, 20, "zero width");
        g.setDrawType("Image");
        // A scaled Image rather than a BufferedImage; it ends up as the workbook's one picture.
        g.addImage(0, 40, 100, 30, new BufferedImage(8, 6,
                BufferedImage.TYPE_INT_RGB).getScaledInstance(16, 12, 0));
        g.setDrawType("Rect");
        // The picture, this rectangle and the circle make the three shapes asserted on the
        // drawing.
        g.addRect(0, 70, 100, 30, Color.GREEN, 1, 1, Color.BLACK, true, 4);
        g.setDrawType("Circle");
        g.addCircle(100, 70, 50, 30, null, Color.BLUE);
        doc.finishPage(g);

        // Index 1 makes "Second" the second sheet.
        TextGraphics g2 = (TextGraphics) doc.createNamedPage(1, "Second", cols);
        g2.addText(0, 0, 100, 20, "two");
        doc.finishPage(g2);

        try (XSSFWorkbook book = write(doc)) {
            assertEquals("Title", book.getProperties().getCoreProperties().getTitle());
            assertEquals("Subject", book.getProperties().getCoreProperties().getSubject());
            assertEquals("Second", book.getSheetAt(1).getSheetName());
            assertEquals("two", book.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());

            XSSFSheet sheet = book.getSheet("First");
            XSSFCellStyle hello = sheet.getRow(0).getCell(0).getCellStyle();
            XSSFFont font = hello.getFont();
            assertEquals("Hello", sheet.getRow(0).getCell(0).getStringCellValue());
            assertTrue(font.getBold());
            assertEquals(14, font.getFontHeightInPoints());
            assertEquals("FF123456", font.getXSSFColor().getARGBHex());
            assertEquals("FFFFFF00", hello.getFillForegroundColorColor().getARGBHex());
            assertEquals(BorderStyle.THIN, hello.getBorderTop());
            assertEquals("FFFF0000", hello.getTopBorderXSSFColor().getARGBHex());
            assertEquals(HorizontalAlignment.CENTER, hello.getAlignment());
            assertEquals(VerticalAlignment.BOTTOM, hello.getVerticalAlignment());

            XSSFCellStyle number = sheet.getRow(0).getCell(1).getCellStyle();
            assertEquals(1234.5, sheet.getRow(0).getCell(1).getNumericCellValue());
            assertEquals("#,##0.00", number.getDataFormatString());
            assertNull(number.getFillForegroundColorColor());
            // The only merge comes from the 150-wide "wide" text.
            assertEquals(List.of(CellRangeAddress.valueOf("A2:B2")), sheet.getMergedRegions());
            assertEquals(30, sheet.getRow(2).getHeightInPoints());
            assertEquals(1, sheet.getRow(2).getPhysicalNumberOfCells());

            List<XSSFShape> shapes = sheet.getDrawingPatriarch().getShapes();
            assertEquals(3, shapes.size());
            assertEquals(1, book.getAllPictures().size());

            assertEquals(8, sheet.getPrintSetup().getPaperSize());
            assertTrue(sheet.getPrintSetup().getLandscape());
            assertTrue(sheet.getFitToPage());
            assertEquals(1.0, sheet.getMargin(PageMargin.LEFT));
            assertEquals(0.75, sheet.getMargin(PageMargin.BOTTOM));
        }
    }

    @Test
    void columnsBuildUpAndRowsContinueAfterApplyPageStart() throws Exception {
        PrintDocument doc = open("Excel");
        ArrayList cols = new ArrayList();
        TextGraphics g = (TextGraphics) doc.createPage("", cols);
        g.addText(0, 10, 100, 20, "a");
        doc.finishPage(g);
        // The same graphics go on as a second page of the same sheet, its rows following the first
        // page's.
        doc.applyPageStart(g);
        g.addText(50, 0, 50, 10, "b");
        doc.finishPage(g);

        // The second page's edge 50 lands between 0 and 100, keeping the list in order.
        assertEquals(List.of(0, 50, 100), cols);

        try (XSSFWorkbook book = write(doc)) {
            XSSFSheet sheet = book.getSheetAt(0);
            assertEquals("a", sheet.getRow(1).getCell(0).getStringCellValue());
            // Page one: rows 0-10, 10-30 and the filler 30-300; page two starts at row 3.
            assertEquals(270, sheet.getRow(2).getHeightInPoints());
            assertEquals("b", sheet.getRow(3).getCell(1).getStringCellValue());
            // 300 page height minus the 10-unit row of "b" leaves the 290 filler.
            assertEquals(290, sheet.getRow(4).getHeightInPoints());
            // One break after each page's last row: the filler rows 2 and 4.
            assertArrayEquals(new int[] { 2, 4 }, sheet.getRowBreaks());
        }
    }

    @Test
    void excelXmlNoFormatsEndThePageAtTheLastItem() throws Exception {
        // With this format the page ends at its last item, with no filler up to the page height.
        PrintDocument doc = open("excel_XML_no");
        TextGraphics g = (TextGraphics) doc.createPage("", new ArrayList());
        g.addText(0, 10, 100, 20, "a");
        doc.finishPage(g);

        try (XSSFWorkbook book = write(doc)) {
            XSSFSheet sheet = book.getSheetAt(0);
            // Only the rows 0-10 and 10-30 exist, so the last row index is 1, 20 tall, and it also
            // takes the break.
            assertEquals(1, sheet.getLastRowNum());
            assertEquals(20, sheet.getRow(1).getHeightInPoints());
            assertArrayEquals(new int[] { 1 }, sheet.getRowBreaks());
        }
    }

    @Test
    void columnCapKeepsCellsInsideTheSheet() throws Exception {
        PrintDocument doc = open("Excel");
        ArrayList cols = new ArrayList();

        // Edges 0 to 16382 fill column indexes 0 to 16382, so an edge at 20000 gets index 16383,
        // the last column an .xlsx sheet has.
        for (int i = 0; i < 0x3FFF; i++) {
            cols.add(Integer.valueOf(i));
        }

        TextGraphics g = (TextGraphics) doc.createPage("", cols);
        g.addText(20000, 0, 10, 10, "last");
        g.addText(20020, 0, 10, 10, "past the cap");
        g.addText(20040, 0, 10, 10, "past the cap");
        doc.finishPage(g);

        // Only 20000 and 20010 were added, 0x3FFF + 2 = 0x4001; the texts past the cap add no
        // edges.
        assertEquals(0x4001, cols.size());

        try (XSSFWorkbook book = write(doc)) {
            assertEquals("last", book.getSheetAt(0).getRow(0).getCell(16383).getStringCellValue());
            // Neither text past the cap is written as a cell.
            assertEquals(1, book.getSheetAt(0).getRow(0).getPhysicalNumberOfCells());
        }
    }

    @Test
    void overlappingMergesAndClashingSheetNamesStillWrite() throws Exception {
        PrintDocument doc = open("Excel");
        ArrayList cols = new ArrayList();
        TextGraphics g = (TextGraphics) doc.createNamedPage(0, "a/b", cols);
        g.setBackground(Color.RED);
        // "first" covers x 0-100, y 0-40 and "second" x 50-150, y 20-60, so their merges would
        // overlap.
        g.addText(0, 0, 100, 40, "first");
        g.addText(50, 20, 100, 40, "second");
        doc.finishPage(g);
        doc.createNamedPage(1, "a/b", cols);

        try (XSSFWorkbook book = write(doc)) {
            XSSFSheet sheet = book.getSheetAt(0);
            // Edges 0, 50, 100 and 20, 40 put "first" over A1:B2; the overlapping merge of
            // "second" is not kept.
            assertEquals(List.of(CellRangeAddress.valueOf("A1:B2")), sheet.getMergedRegions());
            // The red fill also reaches the merged region's lower-left cell, not only its top-left
            // one.
            assertEquals("FFFF0000", sheet.getRow(1).getCell(0).getCellStyle()
                    .getFillForegroundColorColor().getARGBHex());
            // "/" is not allowed in a sheet name and reads back as a space; the clashing second
            // name gets " (2)".
            assertEquals("a b", sheet.getSheetName());
            assertEquals("a b (2)", book.getSheetAt(1).getSheetName());
        }
    }
}
