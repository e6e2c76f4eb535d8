/*
 * Sets up a spreadsheet-style document writer from page settings and hands out TextGraphics
 * canvases that lay drawing commands into its sheets. The constructor turns orientation, paper
 * size and margins into a PageSetup. Each create method picks or adds a sheet and returns a canvas
 * that shares the same writer, reference image and page size. The pageStart field carries the next
 * free row between calls: the create methods reset it, finishPage stores the row after the block
 * just drawn, and applyPageStart hands it to a canvas so its next block continues below. reset
 * completes the writer.
 */
package app.print;

import UI.DocumentWriter;
import UI.PageSetup;
import UI.PrintUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class PrintDocument {
    private int formatVersion = 2007;
    private DocumentWriter pageWriter;
    /**
     * Small image whose graphics every canvas created here uses to measure fonts.
     */
    Image referenceImage = new BufferedImage(0xA, 0xA,
            BufferedImage.TYPE_INT_RGB);
    /**
     * Next free row for the block a canvas draws next; 0 means the top of the sheet.
     */
    private int pageStart = 0;
    private int pageWidth;
    private int pageHeight;

    public PrintDocument(String title, String subject, String orientation,
        String paperSize, int pageWidth, int pageHeight, double marginTop,
        double marginLeft, double marginRight, double marginBottom,
        String format, boolean fitToPage) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;

        PageSetup setup = new PageSetup();

        // The comparison is case-sensitive, so any value other than exactly "Portrait", including
        // "portrait", switches the setup to landscape.
        if (!orientation.equals("Portrait")) {
            setup.setOrientation("landscape");
        }

        // Each recognised paper name maps to a numeric code for the setup; any other name leaves
        // setPaperSize uncalled.
        if (paperSize.equals("A5")) {
            setup.setPaperSize(0xB);
        } else if (paperSize.equals("A3")) {
            setup.setPaperSize(0x8);
        } else if (paperSize.equals("Letter")) {
            setup.setPaperSize(0x1);
        } else if (paperSize.equals("Legal")) {
            setup.setPaperSize(0x5);
        }

        // For these two formats, matched in any case, canvases get a page height of 0. They then
        // use 0 as their final row edge instead of the real page height.
        if (format.equalsIgnoreCase("Excel_xml_no") ||
                format.equalsIgnoreCase("Excel_xml_no_omit")) {
            this.pageHeight = 0;
        }

        // Each margin goes through PrintUtils.toMarginValue before it reaches the setup.
        setup.setLeftMargin(PrintUtils.toMarginValue(marginLeft));
        setup.setBottomMargin(PrintUtils.toMarginValue(marginBottom));
        setup.setTopMargin(PrintUtils.toMarginValue(marginTop));
        setup.setRightMargin(PrintUtils.toMarginValue(marginRight));

        pageWriter = new DocumentWriter(formatVersion, title, subject);
        pageWriter.setPageSetup(setup);
        pageWriter.setFitToPage(fitToPage);
    }

    public final Graphics2D createPage(String pageName,
        ArrayList columnBoundaries) {
        pageStart = 0;

        if (!"".equals(pageName)) {
            pageWriter.getCommandList().setSheetName(pageName);
        }

        return new TextGraphics(pageWriter, referenceImage, pageWidth,
            pageHeight, columnBoundaries);
    }

    public final Graphics2D createPageAt(int index, ArrayList columnBoundaries) {
        pageStart = 0;
        pageWriter.selectSheet(index);

        return new TextGraphics(pageWriter, referenceImage, pageWidth,
            pageHeight, columnBoundaries);
    }

    public final Graphics2D createNamedPage(int index, String pageName,
        ArrayList columnBoundaries) {
        pageStart = 0;
        pageWriter.addSheet(index, pageName);

        return new TextGraphics(pageWriter, referenceImage, pageWidth,
            pageHeight, columnBoundaries);
    }

    public final void finishPage(Graphics2D graphics) {
        TextGraphics tg = (TextGraphics) graphics;
        tg.drawPage();

        // Stores the row just after the block this canvas wrote, which applyPageStart later passes
        // on.
        pageStart = tg.getLastIndex();
    }

    public final void applyPageStart(Graphics2D graphics) {
        ((TextGraphics) graphics).setPageStart(pageStart);
    }

    public final void reset(Graphics2D graphics) {
        pageWriter.complete();
    }

    /**
     * Names the .xlsx file that reset writes.
     */
    public final void setOutputFile(String path) {
        pageWriter.setOutputFile(path);
    }
}
