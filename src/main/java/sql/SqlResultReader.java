/*
 * Runs a SqlStatement's query as soon as it is constructed and wraps the ResultSet. Strings pass
 * through StrUtil.convertCharSet with the charset pair in the reverse order of
 * SqlStatement.setString; LOBs come back unconverted. close closes only the ResultSet, not the
 * statement.
 */
package sql;

import com.quadebex.common.util.StrUtil;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

// Runs a statement and reads its result rows.
public class SqlResultReader {

    ResultSet rs;
    String realCharset;
    String dbCharset;

    public SqlResultReader(SqlStatement stmt, String realCharset, String dbCharset) throws SQLException {
        // Reads the statement's package-private stmt field directly, so the query runs here and
        // any SQLException surfaces from the constructor.
        this.rs = stmt.stmt.executeQuery();
        this.realCharset = realCharset;
        this.dbCharset = dbCharset;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return rs.getMetaData();
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    public Clob getClob(int index) throws SQLException {
        return rs.getClob(index);
    }

    public Blob getBlob(int index) throws SQLException {
        return rs.getBlob(index);
    }

    public String getString(int index) throws SQLException, IOException {
        return StrUtil.convertCharSet(rs.getString(index), realCharset, dbCharset);
    }

    public void close() throws SQLException {
        rs.close();
    }
}
