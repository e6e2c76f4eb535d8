package dataconnector;

import context.ViewerContext;
import dataset.DataSetInfo;

// Finds the column position of a field in its dataset.
public class DocGraphics {

    // A field is named "[dataset]column"; the position is 1-based, 0 when the dataset or column is unknown.
    public int getColumnIndex(ViewerContext ctx, String field) {
        int close = field.indexOf(']');
        DataSetInfo info = ctx.getDatasetInfo(field.substring(field.indexOf('[') + 1, Math.max(close, 0)));
        return info == null ? 0 : info.getColumnIndex(field.substring(close + 1)) + 1;
    }
}
