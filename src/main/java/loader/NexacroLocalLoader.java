package loader;

import context.ViewerContext;

import java.util.Hashtable;
import java.util.Vector;

// Reads the datasets a nexacro or grid client hands over.
public class NexacroLocalLoader {

    public Hashtable getDatum(ViewerContext ctx, Vector fields, String localData) {
        throw new UnsupportedOperationException("not yet");
    }
}
