package util;

import java.util.Hashtable;

// Static conversion of the model's border attributes into the spreadsheet border form.
public class StyleUtil {
    static final String[] EXCEL_KEYS = {"top", "bottom", "left", "right", "topColor", "bottomColor", "leftColor", "rightColor"};

    /**
     * Keeps the four sides' border style names, lower-cased, and their "RRGGBB" colours; every
     * other attribute is dropped. A null or empty map gives null (no border).
     */
    public static Hashtable toExcelBorder(Hashtable border) {
        Hashtable excel = new Hashtable();
        for(int i = 0; border != null && i < EXCEL_KEYS.length; ++i) {
            Object value = border.get(EXCEL_KEYS[i]);
            if(value != null) {
                excel.put(EXCEL_KEYS[i], value.toString().toLowerCase().replace("#", ""));
            }
        }

        return excel.isEmpty() ? null : excel;
    }
}
