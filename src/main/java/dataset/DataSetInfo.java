/*
 * Holds one dataset's ids, query text, local data and column list, where each column is a
 * ColumnInfo. DocGraphics adds 1 to getColumnIndex to form its 1-based position.
 */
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

    /**
     * Returns the same field as getQuerySql.
     */
    public String getSql() {
        return sql;
    }

    public String getLocalData() {
        return localData;
    }

    public Vector getColumns() {
        return columns;
    }

    // 0-based position of the named column, or -1.
    public int getColumnIndex(String fieldName) {
        // This is a linear, case-sensitive scan where the first match wins on duplicate names. For
        // example, with columns "a" and "b", the name "b" gives 1 and "c" gives -1.
        for (int i = 0; i < columns.size(); i++) {
            if (((ColumnInfo) columns.get(i)).getName().equals(fieldName)) {
                return i;
            }
        }
        return -1;
    }
}
