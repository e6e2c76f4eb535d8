/*
 * Covers DataConnector, which fills the viewer's dataMap with a String[][] of rows for each
 * dataset name and its blobMap with binary values under generated keys. The constructor links
 * viewer and context both ways, sets "\n" and "|" as row and column separators, and adds the
 * parameter dept=A used by the filters. source registers data sources and datasets in the shared
 * ViewerContext maps keyed by dbid, and setData then loads the listed dataset names; a name with
 * no dataset gets no entry. Rows come from an in-memory H2 connection, from delimited local text,
 * from headed streams in localDataMap or from XML.
 */
package dataconnector;

import static org.junit.jupiter.api.Assertions.*;

import base.SqlParser;
import com.quadebex.viewer.report.preview.UbiViewer;
import context.ParamSource;
import context.ViewerContext;
import dataset.ColumnInfo;
import dataset.DataSetInfo;
import dataset.DataSource;
import dataset.SqlInfo;
import dataset.UdsDataSource;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataConnectorTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own connector, viewer and
     * context.
     */
    DataConnector dc = new DataConnector();
    UbiViewer v = new UbiViewer();
    ViewerContext ctx = new ViewerContext();

    DataConnectorTest() {
        // The viewer and context must point at each other before any data is loaded.
        ctx.viewer = v;
        v.context = ctx;
        v.rowdim = "\n";
        v.coldim = "|";
        // Bound wherever :dept appears in SQL, and used as the value of the DEPT = :dept filters.
        param("dept", "A");
    }

    /**
     * Appends to three parallel lists, which must keep the same length and order for a name to
     * find its type and value.
     */
    void param(String name, String value) {
        ctx.paramSource.names.add(name);
        ctx.paramSource.types.add("STRING");
        ctx.paramSource.values.add(value);
    }

    // A data source with its datasets (memberId, sql, local data, column names...) and no param datasets.
    Hashtable source(String dbid, DataSource src, String[]... sets) {
        Hashtable byId = new Hashtable();
        // In each array, [0] is the key, [1] the SQL, [2] the local data, and any further entries
        // are column names.
        for (String[] s : sets) {
            DataSetInfo info = new DataSetInfo();
            info.dbid = dbid;
            info.sql = s[1];
            info.localData = s[2];
            for (int i = 3; i < s.length; i++) {
                ColumnInfo c = new ColumnInfo();
                c.name = s[i];
                info.columns.add(c);
            }
            byId.put(s[0], info);
        }
        // Registers empty param-dataset and pre-SQL tables for this dbid; tests that want none
        // clear these maps afterwards.
        ctx.dataSources.put(dbid, src);
        ctx.datasets.put(dbid, byId);
        ctx.paramDatasets.put(dbid, new Hashtable());
        ctx.preSqls.put(dbid, new Hashtable());
        return byId;
    }

    /**
     * Returns null when the dataset was never loaded.
     */
    String[][] rows(String name) {
        return (String[][]) v.dataMap.get(name);
    }

    static Vector fields(String... names) {
        return new Vector(List.of(names));
    }

    @Test
    void jdbcDatasetsWithPreSqlParametersClobAndBlob() throws Exception {
        // A named in-memory H2 database; each test uses its own name so the tables cannot clash
        // within the same JVM.
        Connection c = DriverManager.getConnection("jdbc:h2:mem:jdbc1");
        c.createStatement().execute("CREATE TABLE EMP(ID INT, DEPT VARCHAR(2), NOTE CLOB, PHOTO BLOB);"
                + "INSERT INTO EMP VALUES(1,'A','note',X'0102'),(2,'B','x',X'03'),(3,'A',NULL,NULL);"
                + "CREATE TABLE DEPT(ID VARCHAR(2), LOGO BLOB); INSERT INTO DEPT VALUES('A',X'AA');"
                + "CREATE TABLE LOG(DEPT VARCHAR(2))");
        source("db", new DataSource(),
                new String[]{"emp", "SELECT ID, NOTE, PHOTO FROM EMP WHERE DEPT = :dept ORDER BY ID", ""},
                new String[]{"dept", "SELECT ID, LOGO FROM DEPT WHERE ID = :dept", ""});
        SqlInfo pre = new SqlInfo();
        pre.sql = "INSERT INTO LOG VALUES(:dept)";
        ((Hashtable) ctx.preSqls.get("db")).put("p", pre);
        v.sqlConnection = c;

        dc.setData(ctx, fields("emp", "dept", "nowhere"));

        // Only IDs 1 and 3 have DEPT A. In row 3 the NULL CLOB and BLOB come back as empty
        // strings.
        assertEquals(2, rows("emp").length);
        assertEquals("note", rows("emp")[0][1]);
        assertArrayEquals(new String[]{"3", "", ""}, rows("emp")[1]);
        assertNotEquals(rows("emp")[0][2], rows("dept")[0][1], "BLOB keys stay apart across datasets");
        // The BLOB bytes are stored as an ISO-8859-1 string, one character per byte, under a key
        // held in the row.
        assertArrayEquals(new byte[]{1, 2}, ((String) v.blobMap.get(rows("emp")[0][2])).getBytes("ISO-8859-1"));
        assertArrayEquals(new byte[]{(byte) 0xAA}, ((String) v.blobMap.get(rows("dept")[0][1])).getBytes("ISO-8859-1"));
        assertFalse(v.dataMap.containsKey("nowhere"));
        ResultSet log = c.createStatement().executeQuery("SELECT DEPT FROM LOG");
        assertTrue(log.next());
        // The pre-SQL ran with the same dept parameter and wrote A into LOG.
        assertEquals("A", log.getString(1));
    }

    @Test
    void sourceWithoutPreSqlAndParamDatasetTablesLoadsItsDatasets() throws Exception {
        v.sqlConnection = DriverManager.getConnection("jdbc:h2:mem:nopre");
        source("db", new DataSource(), new String[]{"one", "SELECT 1", ""}, new String[]{"two", "SELECT 2", ""});
        // With the two maps cleared, this dbid has no pre-SQL or param-dataset entries at all, yet
        // both datasets still load.
        ctx.preSqls.clear();
        ctx.paramDatasets.clear();
        dc.setData(ctx, fields("one", "two"));
        assertEquals("1", rows("one")[0][0]);
        assertEquals("2", rows("two")[0][0]);
    }

    @Test
    void parametersBindInOrderOfAppearanceAndQuotedTextIsNoParameter() throws Exception {
        // Added after dept, so the parameter lists hold dept then b.
        param("b", "O'Neil");
        SqlParser p = new SqlParser();
        p.parse("SELECT :b, :dept, ':dept', x::INT FROM T WHERE y = :b", ctx.paramSource);
        // Each named parameter becomes ? in the order it appears, a repeated name included.
        // ':dept' inside quotes and the x::INT cast are left alone.
        assertEquals("SELECT ?, ?, ':dept', x::INT FROM T WHERE y = ?", p.getSql());
        assertEquals(List.of("b", "dept", "b"), p.getParamNames());
        // bindParams instead inlines values as quoted literals, doubling the embedded quote, and
        // leaves an unknown name as it is.
        assertEquals("SELECT 'O''Neil' WHERE a = 'A' AND c = :unknown",
                p.bindParams("SELECT :b WHERE a = :dept AND c = :unknown", ctx.paramSource));

        v.sqlConnection = DriverManager.getConnection("jdbc:h2:mem:bind");
        source("db", new DataSource(), new String[]{"q", "SELECT :b AS B, :dept AS D, ':b' AS Q, :b AS B2", ""});
        dc.setData(ctx, fields("q"));
        assertArrayEquals(new String[]{"O'Neil", "A", ":b", "O'Neil"}, rows("q")[0]);
    }

    @Test
    void localDatasetsWithFilterDelimitersByNameAndBlobMarkers() {
        UdsDataSource uds = new UdsDataSource();
        uds.type = "UDS";
        uds.rowDelimiter = "ENTER";
        uds.colDelimiter = "Semicolon";
        uds.skipFlag = "YES";
        // Rows split on newlines and columns on semicolons, with values trimmed (" Kim " becomes
        // Kim). The trailing newline adds no row, and the DEPT = :dept filter keeps rows 1 and 3.
        source("u", uds, new String[]{"emp", "SELECT * FROM EMP WHERE DEPT = :dept ", "1; Kim ;A\n2;Lee;B\n3;;A\n",
                "ID", "NAME", "DEPT"});
        // Text between the BLOB markers moves to blobMap under a BLOB_n key, and an empty marker
        // gives an empty cell. The dataset "none" has no local data at all.
        source("p", new DataSource(), new String[]{"pics", "", "x|<UBI^BLOB>\\u00ff</UBI^BLOB>\ny|<UBI^BLOB></UBI^BLOB>", "K", "V"},
                new String[]{"none", "", null, "K"});
        v.isLocalData = true;
        v.isUTF8 = true;
        v.servletURL2 = "LDfile:any";

        dc.setData(ctx, fields("emp", "pics", "none", "nowhere"));

        assertArrayEquals(new String[][]{{"1", "Kim", "A"}, {"3", "", "A"}}, rows("emp"));
        assertArrayEquals(new String[][]{{"x", "BLOB_1"}, {"y", ""}}, rows("pics"));
        assertEquals("\u00ff", v.blobMap.get("BLOB_1"));
        assertEquals(0, rows("none").length, "a dataset without local data has no rows");
        // emp, pics and none are loaded, and "nowhere" is not.
        assertEquals(3, v.dataMap.size());
    }

    @Test
    void streamMapHeaderForms(@TempDir Path dir) throws Exception {
        source("p", new DataSource(), new String[]{"s", "", ""}, new String[]{"del", "", ""},
                new String[]{"keep", "", ""}, new String[]{"bare", "", ""});
        Path del = Files.writeString(dir.resolve("del.txt"), "7^|seven^|\n8^|^|\n");
        Path keep = Files.writeString(dir.resolve("keep.txt"), "9^|nine");
        v.coldim = "^|";
        v.isLocalData = true;
        v.localDataMap = new Hashtable();
        // With coldim "^|", "a^|b|c^|\n^|d" gives the rows {a, b|c} and {"", d}: a lone | is data,
        // and a separator just before the newline adds no column.
        v.localDataMap.put("s", "\u001eSTREAM\u001ea^|b|c^|\n^|d");
        // A FILE STREAM header names a file to read. With the field 1 the file is deleted after
        // reading, as the assertions check, and with 0 it is kept.
        v.localDataMap.put("del", "\u001eFILE\u001eSTREAM\u001e1\u001e" + del);
        v.localDataMap.put("keep", "\u001eFILE\u001eSTREAM\u001e0\u001e" + keep);
        v.localDataMap.put("bare", "no|header");
        v.clientType = "grid"; // a grid client without nexacro data reads its streams too

        dc.setData(ctx, fields("s", "del", "keep", "bare"));

        assertArrayEquals(new String[][]{{"a", "b|c"}, {"", "d"}}, rows("s"));
        assertArrayEquals(new String[][]{{"7", "seven"}, {"8", ""}}, rows("del"));
        assertFalse(Files.exists(del));
        assertArrayEquals(new String[][]{{"9", "nine"}}, rows("keep"));
        assertTrue(Files.exists(keep));
        assertNull(rows("bare"), "a stream without a known type is not loaded");
    }

    @Test
    void xmlDatasetWithConstColumnAndFilter() {
        source("p", new DataSource(), new String[]{"x", "SELECT ID, DEPT, K FROM X WHERE DEPT = :dept ", "", "ID", "DEPT", "K"});
        // The DOCTYPE points at a DTD that does not exist, and parsing still has to succeed.
        String xml = "<!DOCTYPE Root SYSTEM \"missing.dtd\"><Root xmlns=\"http://example.org/ds\"><Dataset>"
                + "<ColumnInfo><ConstColumn id=\"K\" value=\"c\"/></ColumnInfo><Rows>"
                + "<Row><Col id=\"DEPT\">A</Col><Col id=\"ID\">1</Col></Row>"
                + "<Row><Col id=\"ID\">2</Col><Col id=\"DEPT\">B</Col></Row>"
                + "<Row><Col id=\"ID\">3</Col><Col id=\"DEPT\">A</Col><Col id=\"K\">no</Col></Row></Rows></Dataset></Root>";

        // Cells are placed by column id whatever their order in a row. ConstColumn K puts c in
        // every row, replacing the "no" in row 3.
        assertArrayEquals(new String[][]{{"1", "A", "c"}, {"2", "B", "c"}, {"3", "A", "c"}}, dc.parseStreamData(v, "x", xml, "TOBEXML"));
        ctx.conditions.put("x", "on");
        // The DEPT = :dept filter is only applied once ctx.conditions holds an entry for the
        // dataset, leaving rows 1 and 3.
        assertArrayEquals(new String[][]{{"1", "A", "c"}, {"3", "A", "c"}}, dc.parseStreamData(v, "x", xml, "TOBEXML"));
        // Markup that is not well formed makes readDocument return null.
        assertNull(dc.readDocument("<a><b></a>", "", "", false, false));
    }

    @Test
    void keyValueTextAndFiles(@TempDir Path dir) throws Exception {
        Path data = Files.writeString(dir.resolve("d.txt"), "r1|r2");
        // Keys and values alternate around '#'. A quoted value may contain '#', "" is empty, \b\b
        // inside quotes reads back as '#', and a quoted LRfile: value is replaced by the text of
        // that file.
        Path hash = Files.writeString(dir.resolve("h.txt"), "a#\"x#y\"#b#\"\"#c#\"p\b\bq\"#d#\"LRfile:" + data + "\"");

        Hashtable h = dc.parseDataHash(v, hash.toString(), true);

        assertEquals("x#y", h.get("a"));
        assertEquals("", h.get("b"));
        assertEquals("p#q", h.get("c"));
        assertEquals("r1|r2", h.get("d"));
        // The hash file is gone after parseDataHash was called with true, while the data file it
        // refers to is kept.
        assertFalse(Files.exists(hash));
        assertTrue(Files.exists(data));
        assertEquals("", dc.readFileText(v, dir.resolve("none").toString(), false));
        // '#' inside quotes becomes \b\b, the tab becomes two spaces, and "\n " is appended at the
        // end.
        assertEquals("SELECT '\b\b'\n  FROM T\n ", dc.getSql("SELECT '#'\n\tFROM T"));
        // The bytes are read big-endian: 0, 0, 1*256 and 2 add up to 258.
        assertEquals(258, dc.bytesToInt(new byte[]{0, 0, 1, 2}));
    }

    @Test
    void readCacheCopySortAndGroupRows() {
        Hashtable sets = source("p", new DataSource(), new String[]{"ds", "", "", "ID", "DEPT"});
        v.dataMap.put("ds", new String[][]{{"1", "B"}, {"2", "A"}, {"3", "B"}, {"4", null}});
        Vector byDeptDesc = new Vector();
        byDeptDesc.add(new String[]{"2", "DESC"});

        // Sorting on column "2" (DEPT) descending gives B, B, A, null. Rows 1 and 3 keep their
        // relative order and the null row comes last.
        assertArrayEquals(new String[]{"1", "3", "2", "4"}, column(dc.getDatasetRows(ctx, "ds", byDeptDesc)));
        assertEquals("1", rows("ds")[0][0], "the loaded rows keep their order");
        // The copy is deep: changing a copied cell leaves the loaded rows unchanged.
        String[][] copy = dc.copyDatasetRows(ctx, "ds");
        copy[0][0] = "changed";
        assertEquals("1", rows("ds")[0][0]);
        // "[ds]DEPT" names a column of ds, and the value comes from its first row.
        assertEquals("B", dc.getMetaValue(ctx, "ds", "[ds]DEPT"));
        assertNull(dc.getDatasetRows(ctx, "nowhere", null));

        Vector groups = dc.getGroupedRows("ds", ctx, new DocGraphics(), "byDept", fields("[ds]DEPT"));
        // Groups by DEPT with a BND entry before each group: the null DEPT group first, shown as
        // an empty value, then A, then B.
        assertEquals("[[BND], [DA, 4, ], [BND], [DA, 2, A], [BND], [DA, 1, B], [DA, 3, B]]", groups.toString());
        dc.putCachedDataset(ctx, "byDept", new String[][]{{"9", "Z"}});
        // Once rows are cached under byDept, grouping returns those cached rows instead of
        // regrouping ds.
        assertEquals("[[BND], [DA, 9, Z]]", dc.getGroupedRows("ds", ctx, new DocGraphics(), "byDept", fields("[ds]DEPT")).toString());
    }

    static String[] column(String[][] rows) {
        String[] ids = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = rows[i][0];
        }
        return ids;
    }

    @Test
    void blobImagesFromBase64AndEscapedText() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        StringBuffer escaped = new StringBuffer();
        for (byte b : png.toByteArray()) {
            escaped.append(String.format("\\u%04x", b & 0xff));
        }
        v.blobMap.put("BLOB_1", "BASE64_" + Base64.getEncoder().encodeToString(png.toByteArray()));
        v.blobMap.put("BLOB_2", escaped.toString());
        v.blobMap.put("BLOB_3", "not an image");

        Image first = dc.getBlobImage(v, "BLOB_1");
        assertEquals(3, first.getWidth(null));
        // The second call for the same key returns the same Image object, so decoded images are
        // kept and reused.
        assertSame(first, dc.getBlobImage(v, "BLOB_1"));
        assertEquals(2, dc.getBlobImage(v, "BLOB_2").getHeight(null));
        // A value that is not an image, or a key with no entry, gives null.
        assertNull(dc.getBlobImage(v, "BLOB_3"));
        assertNull(dc.getBlobImage(v, "BLOB_4"));
    }
}
