package loader;

import context.ViewerContext;
import dataset.ColumnInfo;
import dataset.DataSetInfo;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

// Reads the datasets from a REST service's JSON reply: a GET of url with the query paramInfo answers an object
// whose node dataNodeName maps each dataset name to an array of row objects (column name -> value).
// Datasets the report does not define are left out; cells follow the dataset's columns, missing or null as "".
public class RestApiLoader {

    public Hashtable getDatum(ViewerContext ctx, String url, String paramInfo, String dataNodeName) throws IOException {
        String text;
        try (InputStream in = ctx.viewer.openConnection(url + (url.contains("?") ? "&" : "?") + paramInfo).getInputStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject node = new JSONObject(text).getJSONObject(dataNodeName);
        Hashtable result = new Hashtable();
        for (Iterator names = node.keys(); names.hasNext(); ) {
            String name = (String) names.next();
            DataSetInfo info = ctx.getDatasetInfo(name);
            if (info == null) {
                continue;
            }
            Vector columns = info.getColumns();
            JSONArray array = node.getJSONArray(name);
            String[][] rows = new String[array.length()][columns.size()];
            for (int r = 0; r < rows.length; r++) {
                JSONObject row = array.getJSONObject(r);
                for (int c = 0; c < columns.size(); c++) {
                    rows[r][c] = row.optString(((ColumnInfo) columns.get(c)).getName(), "");
                }
            }
            result.put(name, rows);
        }
        return result;
    }
}
