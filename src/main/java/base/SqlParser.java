package base;

import context.ParamSource;

import java.util.Vector;

// Turns a report query's named parameters and SQL tags into executable SQL.
public class SqlParser {

    private String sql = "";
    private Vector paramNames = new Vector();

    public void parse(String sql, ParamSource params) {
        throw new UnsupportedOperationException("not yet");
    }

    public String bindParams(String sql, ParamSource params) {
        throw new UnsupportedOperationException("not yet");
    }

    public String processTags(String sql) {
        throw new UnsupportedOperationException("not yet");
    }

    public String getValue(String type, String value) {
        throw new UnsupportedOperationException("not yet");
    }

    public String getSql() {
        return sql;
    }

    public int getParamCount() {
        return paramNames.size();
    }

    public Vector getParamNames() {
        return paramNames;
    }
}
