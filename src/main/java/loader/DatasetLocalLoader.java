package loader;

import context.ViewerContext;

import java.util.Hashtable;
import java.util.Vector;

// Reads the datasets an xframe client hands over.
public class DatasetLocalLoader {

    public Hashtable getDatum(ViewerContext ctx, Vector fields, String localData) {
        throw new UnsupportedOperationException("not yet");
    }
}
