/*
 * Holds the print settings DocumentWriter applies to every sheet it writes; the defaults are
 * portrait A4 with zero margins.
 */
package UI;

import org.apache.poi.ss.usermodel.PrintSetup;

// Page setup of every sheet: orientation, paper size code and margins.
public class PageSetup {
    /**
     * Only "landscape" switches the orientation; any other text prints portrait.
     */
    public String orientation = "portrait";
    public int paperSize = PrintSetup.A4_PAPERSIZE;
    /**
     * Margins are in inches, as PrintUtils.toMarginValue converts them from points.
     */
    public double leftMargin;
    public double rightMargin;
    public double topMargin;
    public double bottomMargin;

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    public void setLeftMargin(double margin) {
        this.leftMargin = margin;
    }

    public void setRightMargin(double margin) {
        this.rightMargin = margin;
    }

    public void setTopMargin(double margin) {
        this.topMargin = margin;
    }

    public void setBottomMargin(double margin) {
        this.bottomMargin = margin;
    }
}
