/*
 * Checks UbiDocument as a recording Graphics2D: drawing calls on createPageGraphics become model
 * items (text, line, rectangle, circle, image) that point to shared font, colour, line style and
 * image definitions by key. Pages are ended with endPage, then saved to .urf, loaded back through
 * loadDocument and drawn again to compare pixel bounds per colour with a plain image drawn by the
 * same calls. Other tests trace how sections name pages, how exportPages splits them into files,
 * how exportTemplate writes a page range to one XML file, and which definitions and files are
 * shared before any save.
 */
package com.quadebex.viewer.report.export.urf;

import static org.junit.jupiter.api.Assertions.*;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import model.BaseItem;
import model.DocumentModel;
import model.ItemList;
import model.LineItem;
import model.PictureItem;
import model.RectItem;
import model.TextItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocGraphicsTest {
    @TempDir
    Path dir;

    /**
     * A 30 by 20 orange picture with a blue diagonal; orange marks where it lands when drawn, and
     * its corner pixel shows whether it was kept unscaled.
     */
    static BufferedImage picture() {
        BufferedImage picture = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.orange);
        g.fillRect(0, 0, 30, 20);
        g.setColor(Color.blue);
        g.drawLine(0, 0, 29, 19);
        g.dispose();
        return picture;
    }

    // The page of the check: text in two fonts and colours, a line, a filled rectangle, an oval and a picture.
    static void draw(Graphics2D g, BufferedImage picture) {
        g.setFont(new Font("Serif", Font.BOLD, 24));
        g.setColor(Color.red);
        g.drawString("Title", 20, 40);
        g.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g.setColor(new Color(0, 128, 0));
        g.drawString("green", 20, 70);
        g.setColor(Color.blue);
        // Width 2 reads back as the line style's width.
        g.setStroke(new BasicStroke(2));
        // Drawn from 20,180 up to 120,100, it is stored as the box 20,100,100,80 with direction 1.
        g.drawLine(20, 180, 120, 100);
        g.setColor(Color.magenta);
        g.fillRect(20, 110, 60, 30);
        g.setColor(Color.black);
        g.drawOval(230, 110, 40, 30);
        // Scaled to 60 by 40, which becomes the image item's box.
        g.drawImage(picture, 140, 150, 60, 40, null);
    }

    /**
     * 300 by 220 matches the document size, and white keeps every drawn colour apart.
     */
    static BufferedImage canvas() {
        BufferedImage image = new BufferedImage(300, 220, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 220);
        return image;
    }

    // minX, minY, maxX, maxY of the pixels of the colour
    static int[] bounds(BufferedImage image, Color color) {
        // Starting past every pixel, a colour not found leaves maxX at -1, which the later check
        // expected[2] > 0 catches.
        int[] bounds = {300, 220, -1, -1};
        for (int y = 0; y < 220; y++) {
            for (int x = 0; x < 300; x++) {
                // Only exact colour matches count, so anti-aliased edge pixels in mixed shades are
                // left out.
                if (image.getRGB(x, y) == color.getRGB()) {
                    bounds = new int[]{Math.min(bounds[0], x), Math.min(bounds[1], y), Math.max(bounds[2], x), Math.max(bounds[3], y)};
                }
            }
        }
        return bounds;
    }

    UbiDocument create(String name) {
        // The page is 300 by 220 with margins of 10.
        return new UbiDocument(new BufferedImage(1, 1, 1), this.dir.resolve(name).toString(), 300, 220, 10, 10, 10, 10, "me", "1", "d");
    }

    UbiDocument load(String name) {
        UbiDocument document = new UbiDocument(this.dir.resolve(name).toString());
        assertTrue(document.loadDocument(), name);
        return document;
    }

    @Test
    void drawnPagesAreSavedAsItemsAndLoadBack() throws Exception {
        UbiDocument document = this.create("doc.urf");
        BufferedImage picture = picture();
        // The same page is drawn twice and page 2 checked, so its items point to definitions made
        // for page 1.
        for (int page = 0; page < 2; page++) {
            draw(document.createPageGraphics(), picture);
            document.endPage();
        }
        document.save();
        UbiDocument back = this.load("doc.urf");
        DocumentModel model = back.getModel();
        ItemList items = model.getPage(2).getItems();
        // One item per drawing call; font, colour and stroke changes add none.
        assertEquals(6, items.size());
        String boxes = "";
        for (Object item : items) {
            BaseItem box = (BaseItem)item;
            boxes += box.getType() + " " + box.getX() + "," + box.getY() + "," + box.getWidth() + "," + box.getHeight() + ";";
        }
        // Text boxes start at the glyphs' top, not the baseline: 24-point "Title" at baseline 40
        // has a y in the teens, 12-point "green" at 70 one in the fifties or sixties; their widths
        // and heights follow the font.
        assertTrue(boxes.matches("UbiTextItem 20,1\\d,\\d+,\\d+;UbiTextItem 20,[56]\\d,\\d+,\\d+;UbiLineItem 20,100,100,80;"
            + "UbiRectangleItem 20,110,60,30;UbiCircleItem 230,110,40,30;UbiImageItem 140,150,60,40;"), boxes);
        TextItem title = (TextItem)items.get(0);
        assertEquals("Title", title.getText());
        assertEquals("Serif", model.getFontDef(title.getFontKey()).getName());
        assertEquals(Font.BOLD, model.getFontDef(title.getFontKey()).getStyle());
        assertEquals(24, model.getFontDef(title.getFontKey()).getSize());
        assertEquals(Color.red, model.getColorDef(title.getTextColor()).getColor());
        assertEquals(new Color(0, 128, 0), model.getColorDef(((TextItem)items.get(1)).getTextColor()).getColor());
        LineItem line = (LineItem)items.get(2);
        assertEquals(1, line.getDirection());
        assertEquals(2, model.getLineStyle(line.getLineStyleKey()).getWidth());
        assertEquals(Color.magenta, model.getColorDef(((RectItem)items.get(3)).getBackgroundColor()).getColor());
        BufferedImage image = (BufferedImage)model.getImageRef(((PictureItem)items.get(5)).getImageKey()).getImage();
        // The blue diagonal ends at 29,19, so a matching pixel there shows the picture stored at
        // its own 30 by 20, not the 60 by 40 it was drawn at.
        assertEquals(picture.getRGB(29, 19), image.getRGB(29, 19));
        // Drawn back, each colour covers the same place as on a plain image: text may run a little wider or narrower,
        // the 2-unit line's ends are cut square.
        BufferedImage plain = canvas();
        draw(plain.createGraphics(), picture);
        BufferedImage drawn = canvas();
        back.setViewer(new UbiViewer());
        back.drawPage(drawn.createGraphics(), 1.0, 2);
        // Orange is found through the picture, the other colours through the drawn shapes and
        // text.
        for (Color color : new Color[]{Color.red, new Color(0, 128, 0), Color.blue, Color.magenta, Color.black, Color.orange}) {
            int[] expected = bounds(plain, color);
            int[] actual = bounds(drawn, color);
            String message = color + " " + Arrays.toString(expected) + " " + Arrays.toString(actual);
            // Top-left within one pixel and bottom exact; only the right edge is given room,
            // below.
            assertTrue(expected[2] > 0 && Math.abs(expected[0] - actual[0]) <= 1 && Math.abs(expected[1] - actual[1]) <= 1 && expected[3] == actual[3], message);
            assertTrue(Math.abs(expected[2] - actual[2]) <= 5, message);
        }
    }

    @Test
    void sectionsNameThePagesToExport() {
        UbiDocument document = this.create("doc.urf");
        // Pages outside any section are named after the document.
        document.setDocumentName("report");
        document.setSection(true, "A");
        document.endPage();
        document.endPage();
        document.setSection(false, "B");
        document.endPage();
        document.endPage();
        // A section set with true names every page after it, while one set with false names only
        // its next page; each page gets its own number.
        assertArrayEquals(new String[]{"A_1", "A_2", "B_3", "report_4"}, document.getPageNames(false));
        // Grouped, pages 1-2 form A, page 3 B and page 4 the document, numbered by group.
        assertArrayEquals(new String[]{"A_1", "B_2", "report_3"}, document.getPageNames(true));
    }

    @Test
    void exportedPagesLoadEachWithTheirPictures() throws Exception {
        UbiDocument document = this.create("doc.urf");
        document.setSection(true, "A");
        draw(document.createPageGraphics(), picture());
        document.endPage();
        document.endPage();
        document.setSection(false, "B");
        document.endPage();
        // Gives A_1.urf holding pages one and two and B_2.urf holding page three.
        document.exportPages(this.dir.resolve("out").toString(), 1, 2, true, true);
        DocumentModel first = this.load("out/A_1.urf").getModel();
        assertEquals(2, first.getPageCount());
        // The sixth item is the picture; its image is loaded along with the exported file.
        PictureItem item = (PictureItem)first.getPage(1).getItems().get(5);
        assertNotNull(first.getImageRef(item.getImageKey()).getImage());
        UbiDocument second = this.load("out/B_2.urf");
        assertEquals(1, second.getTotalPages());
        assertEquals("B", second.getPageName(1));
    }

    @Test
    void templateHoldsTheRangeInOneFile() throws Exception {
        UbiDocument document = this.create("doc.urf");
        document.setDocumentName("report");
        for (String text : new String[]{"one", "two", "three"}) {
            document.createPageGraphics().drawString(text, 10, 20);
            document.endPage();
        }
        // Pages 2 to 3 go into one XML file, which keeps the document name.
        document.exportTemplate(this.dir.resolve("t.xml").toString(), 2, 3, false, false);
        assertTrue(Files.readString(this.dir.resolve("t.xml")).startsWith("<?xml"));
        UbiDocument template = this.load("t.xml");
        assertEquals(2, template.getTotalPages());
        assertEquals("two", ((TextItem)template.getModel().getPage(1).getItems().get(0)).getText());
        assertEquals("report", template.getDocumentName());
    }

    @Test
    void definitionsAndImagesAreSharedAndWrittenOnce() throws Exception {
        UbiDocument document = this.create("doc.urf");
        Graphics2D g = document.createPageGraphics();
        // Drawn with the graphics' first colour, which the test shows shares its key with the
        // explicit black of "c".
        g.drawString("a", 0, 10);
        g.drawImage(picture(), 0, 20, null);
        g.setColor(Color.blue);
        g.drawString("b", 0, 30);
        g.setColor(Color.black);
        g.drawString("c", 0, 50);
        document.endPage();
        g = document.createPageGraphics();
        // A new BufferedImage with the same pixels gets the same image key as the one on page 1,
        // so images are keyed by content, not by object.
        g.drawImage(picture(), 0, 0, null);
        // A 4-on, 2-off dash gives the rectangle a line style whose style is 1.
        g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{4, 2}, 0));
        g.drawRect(5, 5, 10, 10);
        // A filled polygon is kept as an image item, which is why it writes a file before any
        // save.
        g.fillPolygon(new int[]{0, 10, 0}, new int[]{0, 0, 10}, 3);
        document.endPage();
        DocumentModel model = document.getModel();
        ItemList first = model.getPage(1).getItems();
        ItemList second = model.getPage(2).getItems();
        String[] colors = {((TextItem)first.get(0)).getTextColor(), ((TextItem)first.get(2)).getTextColor(), ((TextItem)first.get(3)).getTextColor()};
        assertEquals(colors[0], colors[2]);
        assertNotEquals(colors[0], colors[1]);
        assertEquals(((TextItem)first.get(0)).getFontKey(), ((TextItem)first.get(3)).getFontKey());
        assertEquals(((PictureItem)first.get(1)).getImageKey(), ((PictureItem)second.get(0)).getImageKey());
        // nothing saved yet: the picture's file once, and the polygon's
        assertEquals(2, Files.list(this.dir).count());
        RectItem rect = (RectItem)second.get(1);
        assertTrue(rect.isTransparent());
        assertEquals(1, model.getLineStyle(rect.getLineStyleKey()).getStyle());
        assertEquals("UbiImageItem", ((BaseItem)second.get(2)).getType());
        // The picture, the rectangle and the polygon's image: three items.
        assertEquals(3, second.size());
    }
}
