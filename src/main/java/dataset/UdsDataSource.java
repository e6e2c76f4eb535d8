/*
 * Adds the settings of a user data source to a DataSource: column spec, type, URL name, skip flag
 * and the row and column delimiters, each returned by its getter.
 */
package dataset;

// A user data source (delimited text served by a servlet).
public class UdsDataSource extends DataSource {

    public String columnSpec = "";
    public String udsType = "";
    public String urlName = "";
    /**
     * Unlike the fields above, these three start as null rather than empty.
     */
    public String skipFlag;
    public String rowDelimiter;
    public String colDelimiter;

    public String getColumnSpec() {
        return columnSpec;
    }

    public String getUdsType() {
        return udsType;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getSkipFlag() {
        return skipFlag;
    }

    public String getRowDelimiter() {
        return rowDelimiter;
    }

    public String getColDelimiter() {
        return colDelimiter;
    }
}
