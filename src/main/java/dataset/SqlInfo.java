package dataset;

// One pre-SQL run before the dataset queries.
public class SqlInfo {

    public String sql = "";

    public String getSql() {
        return sql;
    }
}
