// Stand-in for a printer; not part of the service. Each print job becomes a PostScript file (the JDK's stream
// print service) print_<n>.ps in the folder named by the system property stubs.printer.folder (default: the
// temporary folder). Registered by FilePrinterLookup; its name is "PostScript file".
package stubs.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrinter implements PrintService {

    static final StreamPrintServiceFactory POSTSCRIPT = StreamPrintServiceFactory
            .lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0];

    // Answers what the printer supports.
    private final PrintService info = POSTSCRIPT.getPrintService(OutputStream.nullOutputStream());

    public String getName() {
        return "PostScript file";
    }

    // A job on a stream service writing a new file, closed when the job ends.
    public DocPrintJob createPrintJob() {
        try {
            File folder = new File(System.getProperty("stubs.printer.folder", System.getProperty("java.io.tmpdir")));
            folder.mkdirs();
            OutputStream out = new FileOutputStream(File.createTempFile("print_", ".ps", folder));
            DocPrintJob job = POSTSCRIPT.getPrintService(out).createPrintJob();
            job.addPrintJobListener(new PrintJobAdapter() {
                public void printJobCompleted(PrintJobEvent e) {
                    close(out);
                }

                public void printJobFailed(PrintJobEvent e) {
                    close(out);
                }
            });
            return job;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void close(OutputStream out) {
        try {
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public PrintServiceAttributeSet getAttributes() {
        return info.getAttributes();
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return info.getAttribute(category);
    }

    public DocFlavor[] getSupportedDocFlavors() {
        return info.getSupportedDocFlavors();
    }

    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return info.isDocFlavorSupported(flavor);
    }

    public Class<?>[] getSupportedAttributeCategories() {
        return info.getSupportedAttributeCategories();
    }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return info.isAttributeCategorySupported(category);
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return info.getDefaultAttributeValue(category);
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
        return info.getSupportedAttributeValues(category, flavor, attributes);
    }

    public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
        return info.isAttributeValueSupported(attribute, flavor, attributes);
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return info.getUnsupportedAttributes(flavor, attributes);
    }

    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }
}
