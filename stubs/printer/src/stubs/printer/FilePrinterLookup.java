// Stand-in for the printers of a host; not part of the service. A javax.print lookup (registered in
// META-INF/services/javax.print.PrintServiceLookup) offering one printer, FilePrinter, that writes PostScript files.
package stubs.printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class FilePrinterLookup extends PrintServiceLookup {

    private final PrintService printer = new FilePrinter();

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return (flavor == null || printer.isDocFlavorSupported(flavor)) ? getPrintServices() : new PrintService[0];
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] { printer };
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return null;
    }
}
