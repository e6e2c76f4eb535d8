package base;

import context.ParamSource;

import java.util.Vector;

// Turns a report query's named parameters (:name, outside quoted text) into executable SQL.
public class SqlParser {

    private String sql = "";
    private Vector paramNames = new Vector();

    // Each :name becomes a ? placeholder; the names are kept in order for binding.
    public void parse(String sql, ParamSource params) {
        paramNames = new Vector();
        this.sql = scan(sql, null);
    }

    // Each :name the parameters know becomes its value as a quoted SQL literal (for the report server).
    public String bindParams(String sql, ParamSource params) {
        return scan(sql, params);
    }

    // The report queries of this project carry no tag markup: the text passes unchanged.
    public String processTags(String sql) {
        return sql;
    }

    // A value is bound as text whatever its type.
    public String getValue(String type, String value) {
        return value;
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

    private String scan(String text, ParamSource params) {
        StringBuffer out = new StringBuffer();
        char quote = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = i + 1;
            if (quote == 0 && c == ':' && end < text.length() && Character.isJavaIdentifierStart(text.charAt(end))
                    && (i == 0 || text.charAt(i - 1) != ':')) {
                while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
                    end++;
                }
                String name = text.substring(i + 1, end);
                int index = params == null ? -1 : params.indexOf(name);
                if (params == null) {
                    paramNames.add(name);
                    out.append('?');
                } else if (index >= 0) {
                    String value = getValue(params.getType(index), params.getValue(index));
                    out.append(value == null ? "NULL" : "'" + value.replace("'", "''") + "'");
                } else {
                    out.append(text, i, end);
                }
                i = end;
                continue;
            }
            if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
