/*
 * Turns the client's dataset XML into a map from member id to String[][] rows. A fresh
 * DataConnector reads the text with the viewer's instance, log and debug settings. Each wanted
 * Dataset element is then written back to XML and parsed again on its own.
 */
package loader;

import context.ViewerContext;
import dataconnector.DataConnector;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// Reads the datasets a nexacro or grid client hands over: XML dataset text holding one or more Dataset elements
// (id = member id), each read by DataConnector.parseXmlDataset.
public class NexacroLocalLoader {

    public Hashtable getDatum(ViewerContext ctx, Vector fields, String localData) {
        DataConnector dc = new DataConnector();
        Hashtable result = new Hashtable();
        // When readDocument yields no document, an empty map is returned rather than null.
        Document doc = dc.readDocument(localData, ctx.viewer.instanceId, ctx.viewer.logId, ctx.viewer.isDebug, ctx.viewer.isVerbose);
        if (doc == null) {
            return result;
        }
        Element root = doc.getRootElement();
        // The root may itself be one Dataset or a container whose direct Dataset children are
        // read, and List.of only wraps it for reading.
        List sets = "Dataset".equals(root.getName()) ? List.of(root) : root.getChildren("Dataset");
        for (int i = 0; i < sets.size(); i++) {
            Element set = (Element) sets.get(i);
            String id = set.getAttributeValue("id");
            // Only ids that are both requested and defined in the context are parsed, and the
            // others are skipped without error.
            if (fields.contains(id) && ctx.getDatasetInfo(id) != null) {
                String[][] rows = dc.parseXmlDataset(ctx.viewer, id, new XMLOutputter().outputString(set));
                if (rows != null) {
                    // A repeated id replaces the rows stored earlier, and null rows leave the id
                    // out.
                    result.put(id, rows);
                }
            }
        }
        return result;
    }
}
