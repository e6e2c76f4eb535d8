package dataconnector;

import context.ViewerContext;

// Finds the column position of a field in its dataset.
public class DocGraphics {

    public int getColumnIndex(ViewerContext ctx, String field) {
        throw new UnsupportedOperationException("not yet");
    }
}
