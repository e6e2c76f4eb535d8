package dataset;

// One column of a dataset.
public class ColumnInfo {

    public String name = "";
    public String type = "";

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
