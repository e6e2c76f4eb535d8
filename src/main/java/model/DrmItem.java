package model;

// A protection mark of a page, drawn by the viewer's mark painter.
public class DrmItem extends BaseItem {
    public String getType() {
        return "UbiDrmItem";
    }

    public int getMode() {
        return this.getInt("mode", 0);
    }

    public String getDataKey() {
        return this.getString("dataKey", "");
    }

    public String getDataValue() {
        return this.getString("dataValue", "");
    }
}
