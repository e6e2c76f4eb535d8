package dataset;

import java.util.Vector;

// The definition of one dataset (member) of a report.
public class DataSetInfo {

    public String sqlId = "";
    public String dbid = "";
    public String sql = "";
    public String localData = "";
    public Vector columns = new Vector();

    public String getSqlId() {
        return sqlId;
    }

    public String getDbid() {
        return dbid;
    }

    public String getQuerySql() {
        return sql;
    }

    public String getSql() {
        return sql;
    }

    public String getLocalData() {
        return localData;
    }

    public Vector getColumns() {
        return columns;
    }

    public int getColumnIndex(String fieldName) {
        throw new UnsupportedOperationException("not yet");
    }
}
