/*
 * Wraps one PreparedStatement prepared at construction; string parameters go through
 * StrUtil.convertCharSet, which SqlResultReader applies with the charsets swapped on the way back,
 * and the package-private stmt field is what SqlResultReader executes.
 */
package sql;

import com.quadebex.common.util.StrUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

// A JDBC prepared statement for one report query.
public class SqlStatement {

    PreparedStatement stmt;
    String realCharset;
    String dbCharset;

    /**
     * This constructor leaves both charset fields null, and setString still passes them to
     * convertCharSet.
     */
    public SqlStatement(Connection conn, String sql) throws SQLException {
        this.stmt = conn.prepareStatement(sql);
    }

    public SqlStatement(Connection conn, String sql, String realCharset, String dbCharset) throws SQLException {
        this(conn, sql);
        this.realCharset = realCharset;
        this.dbCharset = dbCharset;
    }

    public void setString(int index, String value) throws SQLException, IOException {
        stmt.setString(index, StrUtil.convertCharSet(value, dbCharset, realCharset));
    }

    public boolean execute() throws SQLException {
        return stmt.execute();
    }

    public void close() throws SQLException {
        stmt.close();
    }

    // No statement here is a batch with positions bound in advance.
    public SqlParamSet getBatchParams() {
        return null;
    }
}
