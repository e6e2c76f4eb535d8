package loader;

import context.ViewerContext;

import java.util.Hashtable;

// Reads the datasets from a REST service's JSON reply.
public class RestApiLoader {

    public Hashtable getDatum(ViewerContext ctx, String url, String paramInfo, String dataNodeName) {
        throw new UnsupportedOperationException("not yet");
    }
}
