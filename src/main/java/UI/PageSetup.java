package UI;

// Page setup of every sheet: orientation, paper size code (9 = A4) and margins.
public class PageSetup {
    public String orientation = "portrait";
    public int paperSize = 9;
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
