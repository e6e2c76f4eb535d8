package util;

import java.util.Hashtable;

// Static conversion of the model's border attributes into the spreadsheet border form.
public class StyleUtil {
    public static Hashtable toExcelBorder(Hashtable border) {
        throw new UnsupportedOperationException("not yet");
    }
}
