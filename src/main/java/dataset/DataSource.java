package dataset;

// One data source definition of a report.
public class DataSource {

    public String dataSource;
    public String charset = "";
    public String type = "";

    public String getDataSource() {
        return dataSource;
    }

    public String getCharset() {
        return charset;
    }

    public String getType() {
        return type;
    }
}
