/*
 * Exercises DataConnector against a stub report server backed by an in-memory H2 database,
 * checking how datasets reach the viewer's dataMap and blobMap by each route: direct server
 * queries, the gateway protocol, SQL-id dataset infos, a REST service, nexacro/xframe client XML
 * and a data-info file written to disk. The database and server are static and shared by every
 * test, while each test gets a fresh DataConnector, UbiViewer and ViewerContext wired together by
 * the constructor. Several tests add temporary HTTP contexts to the shared server to record
 * requests or send cut-off replies, and each removes its context in a finally block.
 */
package dataconnector;

import static org.junit.jupiter.api.Assertions.*;

import com.quadebex.service.DataRequestHandler;
import com.quadebex.viewer.report.preview.UbiViewer;
import com.sun.net.httpserver.HttpServer;
import context.ViewerContext;
import dataset.ColumnInfo;
import dataset.DataSetInfo;
import dataset.DataSource;
import dataset.SqlInfo;
import dataset.UdsDataSource;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.reportserver.ReportServer;

/**
 * Every test mutates viewer fields before calling setData, so it relies on JUnit's default
 * per-method instance to start from the constructor's state.
 */
class ServerDataTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
     * schema created here is the one the stub server opens through the same URL.
     */
    static final String DB = "jdbc:h2:mem:server;DB_CLOSE_DELAY=-1";
    static HttpServer server;
    static String base;
    static Connection db;
    /**
     * Expected rows of the emp dataset for dept A: the NULL NOTE of Park comes back as an empty
     * string, and Lee (dept B) is filtered out by the :dept parameter.
     */
    static String[][] emp = {{"1", "Kim", "x#y"}, {"3", "Park", ""}};

    DataConnector dc = new DataConnector();
    UbiViewer v = new UbiViewer();
    ViewerContext ctx = new ViewerContext();

    @BeforeAll
    static void start() throws Exception {
        db = DriverManager.getConnection(DB);
        // REPORT_SQL maps the sql ids "emp" and "dept" to the same queries the datasets carry, and
        // REPORT_NLS holds the per-language texts that multiLanguageValue expects.
        db.createStatement().execute("CREATE TABLE EMP(ID INT, NAME VARCHAR(9), DEPT VARCHAR(2), NOTE VARCHAR(9));"
                + "INSERT INTO EMP VALUES(1,'Kim','A','x#y'),(2,'Lee','B',NULL),(3,'Park','A',NULL);"
                + "CREATE TABLE DEPT(ID VARCHAR(2), LOGO BLOB); CREATE TABLE LOG(DEPT VARCHAR(2));"
                + "CREATE TABLE REPORT_SQL(SQLID VARCHAR(9), QRY VARCHAR(99));"
                + "INSERT INTO REPORT_SQL VALUES('emp','SELECT ID, NAME, NOTE FROM EMP WHERE DEPT = :dept ORDER BY ID'),"
                + "('dept','SELECT ID, LOGO FROM DEPT ORDER BY ID');"
                + "CREATE TABLE REPORT_NLS(MEMBERID VARCHAR(9), NLSTYPE VARCHAR(2), NLSTEXT VARCHAR(20));"
                + "INSERT INTO REPORT_NLS VALUES('title','ko','매출'),('title','en','Sales')");
        // Dept A gets a 3 x 2 PNG and dept B a NULL logo, giving the "BLOB_0" and "" cells that
        // assertLoaded checks.
        PreparedStatement ps = db.prepareStatement("INSERT INTO DEPT VALUES('A', ?), ('B', NULL)");
        ps.setBytes(1, png());
        ps.execute();
        // The port is read back from the bound address, so base must be built after the server
        // starts and before any test instance is constructed.
        server = ReportServer.start(0, DB);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop(0);
        db.close();
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Links viewer and context both ways and binds the STRING parameter dept = A, which fills
     * :dept in the emp query and the pre-SQL.
     */
    ServerDataTest() {
        ctx.viewer = v;
        v.context = ctx;
        // "|" is the column delimiter used to split each row record into cells.
        v.coldim = "|";
        v.ubiServerURL = base + "/report";
        ctx.paramSource.names.add("dept");
        ctx.paramSource.types.add("STRING");
        ctx.paramSource.values.add("A");
        source(new DataSource());
    }

    /**
     * Registers both dataset definitions under the dbid "db"; the empty paramDatasets and preSqls
     * tables are put in so lookups under "db" find a table rather than nothing.
     */
    void source(DataSource src) {
        Hashtable sets = new Hashtable();
        sets.put("emp", info("emp", "SELECT ID, NAME, NOTE FROM EMP WHERE DEPT = :dept ORDER BY ID", "ID", "NAME", "NOTE"));
        sets.put("dept", info("dept", "SELECT ID, LOGO FROM DEPT ORDER BY ID", "ID", "LOGO"));
        src.dataSource = "demo";
        ctx.dataSources.put("db", src);
        ctx.datasets.put("db", sets);
        ctx.paramDatasets.put("db", new Hashtable());
        ctx.preSqls.put("db", new Hashtable());
    }

    /**
     * Column order here sets the column order of the loaded String[][] rows, which the REST and
     * XML tests rely on.
     */
    static DataSetInfo info(String id, String sql, String... columns) {
        DataSetInfo info = new DataSetInfo();
        info.dbid = "db";
        info.sqlId = id;
        info.sql = sql;
        for (String name : columns) {
            ColumnInfo c = new ColumnInfo();
            c.name = name;
            info.columns.add(c);
        }
        return info;
    }

    String[][] rows(String name) {
        return (String[][]) v.dataMap.get(name);
    }

    /**
     * The placeholder "BLOB_0" in the dept rows keys a decoded Image in blobMap; a width of 3
     * proves the PNG bytes made it through intact.
     */
    void assertLoaded() {
        assertArrayEquals(emp, rows("emp"));
        assertArrayEquals(new String[][]{{"A", "BLOB_0"}, {"B", ""}}, rows("dept"));
        assertEquals(3, ((Image) v.blobMap.get("BLOB_0")).getWidth(null));
    }

    static Vector fields(String... names) {
        return new Vector(List.of(names));
    }

    @Test
    void serverModeRunsPreSqlAndLoadsDatasetsWithBlobImage() throws Exception {
        SqlInfo pre = new SqlInfo();
        pre.sql = "INSERT INTO LOG VALUES(:dept)";
        ((Hashtable) ctx.preSqls.get("db")).put("p", pre);
        // Header lines are "name^tvalue"; the header test further down checks how they reach the
        // request.
        v.session = "X-Trace^tt1";
        v.userHeader = "X-App^tdemo";

        dc.setData(ctx, fields("emp", "dept"));

        assertLoaded();
        ResultSet log = db.createStatement().executeQuery("SELECT COUNT(*) FROM LOG WHERE DEPT = 'A'");
        log.next();
        assertEquals(1, log.getInt(1));
    }

    @Test
    void gatewayProtocolWithoutSessionAndVerboseLog() {
        // Protocol type "2" sends the request to servletURL2 instead of ubiServerURL, with no
        // session and debug logging on.
        v.gatewayProtocolType = "2";
        v.servletURL2 = base + "/gateway";
        v.session = null;
        v.logId = "log";
        v.isDebug = true;
        v.isVerbose = true; // the logged parameters include the empty dburl

        dc.setData(ctx, fields("emp", "dept"));

        assertLoaded();
    }

    @Test
    void datasetInfoModeRunsTheQueriesOfTheSqlIds() {
        // With a UdsDataSource and datasetInfoList set, the queries come from the REPORT_SQL rows
        // for each sql id rather than from the DataSetInfo sql, and datasetInfos carries the dept
        // value.
        UdsDataSource uds = new UdsDataSource();
        uds.columnSpec = ",ID";
        source(uds);
        v.datasetInfoList = fields("emp", "dept");
        v.datasetInfos = "dept=A";

        dc.setData(ctx, fields("emp", "dept"));

        assertLoaded();
    }

    @Test
    void restRowsFollowTheDatasetColumns() {
        // Rows from the REST reply are taken under the "data" node and reordered to the dataset's
        // ID, NAME, NOTE columns; the route marks the data as local.
        v.serviceApiUrl = base + "/rest";
        v.serviceDatanodeName = "data";

        dc.setData(ctx, fields("emp"));

        assertArrayEquals(emp, rows("emp"));
        assertTrue(v.isLocalData);
    }

    @Test
    void nexacroAndXframeClientDatasets() {
        // The ConstColumn gives every emp row NOTE = "c", and "&amp;" must be unescaped to "&".
        String xml = "<Root xmlns=\"http://www.nexacroplatform.com/platform/dataset\">"
                + "<Dataset id=\"emp\"><ColumnInfo><ConstColumn id=\"NOTE\" value=\"c\"/></ColumnInfo><Rows>"
                + "<Row><Col id=\"ID\">7</Col><Col id=\"NAME\">Cho &amp; Co</Col></Row></Rows></Dataset>"
                + "<Dataset id=\"dept\"><ColumnInfo/><Rows><Row><Col id=\"ID\">Q</Col></Row></Rows></Dataset></Root>";
        v.localDataMap = new Hashtable(Map.of("nexacro_localdata", xml, "xframe_localdata", xml));
        v.clientType = "grid";

        dc.setData(ctx, fields("emp"));

        assertArrayEquals(new String[][]{{"7", "Cho & Co", "c"}}, rows("emp"));
        // Only datasets named in the field list are loaded, even though the XML also holds dept.
        assertNull(rows("dept"), "only the requested datasets");
        v.clientType = "xframe";
        dc.setData(ctx, fields("emp", "dept"));
        // A column absent from the XML (LOGO) is left null, unlike a database NULL, which becomes
        // "".
        assertArrayEquals(new String[][]{{"Q", null}}, rows("dept"));
    }

    @Test
    void dataInfoFileIsReadBackAndAMessageRecordEndsIt(@TempDir Path dir) {
        // With a data-info file the rows are written beside the export file with a .datainfo
        // extension instead of being put in dataMap.
        v.useDataInfoFile = true;
        v.exportFileName = dir.resolve("out.xlsx").toString();
        dc.setData(ctx, fields("emp"));
        assertTrue(v.dataMap.isEmpty());
        assertEquals(dir.resolve("out.datainfo").toString(), v.dataInfoFilePath);
        List rows = new ArrayList();
        dc.loadDataInfoFile(v, rows::add);
        // Each row handed to the consumer starts with the record marker "DA" followed by its
        // cells.
        assertEquals("[[DA, 1, Kim, x#y], [DA, 3, Park, ]]", rows.toString());

        // System.err is captured to prove nothing is printed, and restored in finally so later
        // tests still report to the console.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream saved = System.err;
        System.setErr(new PrintStream(err));
        try {
            // A failing query returns null; the data-info file read afterwards then yields no
            // rows.
            assertNull(dc.querySqlData(ctx, "db", "SELECT NOPE FROM EMP"));
            rows.clear();
            dc.loadDataInfoFile(v, rows::add);
        } finally {
            System.setErr(saved);
        }
        assertTrue(rows.isEmpty());
        assertEquals("", err.toString(), "the message record is read without an error");
    }

    @Test
    void dataInfoFileReaderEndsWhenTheRequestFails(@TempDir Path dir) {
        server.createContext("/cut", ex -> {
            ex.sendResponseHeaders(200, 0);
            // The syncing DeflaterOutputStream flushes the compressed record to the client even
            // though the stream is never finished.
            DeflaterOutputStream zip = new DeflaterOutputStream(ex.getResponseBody(), true);
            // One dataset record followed by one row "1|K", which the reader splits on "|" into
            // [DA, 1, K].
            zip.write(new byte[]{0x50, 0, 0, 0, 1, 'e', 0x01, 0, 0, 0, 3, '1', '|', 'K'});
            zip.flush();
            ex.close(); // the reply ends before the zlib stream does
        });
        v.useDataInfoFile = true;
        v.exportFileName = dir.resolve("out.xlsx").toString();
        v.ubiServerURL = base + "/cut";
        List rows = new ArrayList();
        try {
            dc.setData(ctx, fields("emp"));
            // assertTimeoutPreemptively fails the test if the reader blocks on the truncated reply
            // instead of ending.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> dc.loadDataInfoFile(v, rows::add));
        } finally {
            server.removeContext("/cut");
        }
        assertEquals("[[DA, 1, K]]", rows.toString());

        // A second instance gives a clean viewer for the request that answers 404; the reader must
        // return within the timeout and add nothing, leaving the one earlier row.
        ServerDataTest other = new ServerDataTest();
        other.v.useDataInfoFile = true;
        other.v.ubiServerURL = base + "/nowhere"; // 404: no data-info file is started
        other.dc.setData(other.ctx, fields("emp"));
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> other.dc.loadDataInfoFile(other.v, rows::add));
        assertEquals(1, rows.size());
    }

    @Test
    void multiLanguageValue() {
        assertEquals("매출", dc.getMetaValueNls(v, "title", "ko"));
        assertEquals("Sales", dc.getMetaValueNls(v, "title", "en"));
        // A language with no REPORT_NLS row gives "" rather than null.
        assertEquals("", dc.getMetaValueNls(v, "title", "fr"));
    }

    @Test
    void querySqlDataRunsOnTheServer() {
        // The literal "#" must survive as a cell value, and Lee's NULL NOTE becomes "".
        assertArrayEquals(new String[][]{{"#", "Lee", ""}}, dc.querySqlData(ctx, "db", "SELECT '#', NAME, NOTE FROM EMP WHERE ID = 2"));
    }

    @Test
    void recordsDecodeRowsBlobsAndStopAtAMessage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The CR LF inside the first column must decode to a lone "\n", and dept B's NULL logo
        // becomes "" in the second row.
        ResultSet rs = db.createStatement().executeQuery("SELECT 'a\r\nb', NULL, LOGO FROM DEPT ORDER BY ID");
        assertEquals(1, DataRequestHandler.writeResult(bytes, "d", rs, "^|", 0));
        DataOutputStream out = new DataOutputStream(bytes);
        // Inline blobs are written between <UBI^BLOB> tags inside the row text; an empty pair
        // gives an empty cell.
        String inline = "k^|<UBI^BLOB>BASE64_x</UBI^BLOB>^|<UBI^BLOB></UBI^BLOB>^|";
        // An image record of two bytes that are no image: nothing may be stored for it.
        out.write(0x02);
        out.writeInt(2);
        out.write(new byte[]{1, 2});
        // Dataset record for "e" followed by a row whose length prefix is the inline string's
        // length.
        out.write(new byte[]{0x50, 0, 0, 0, 1, 'e', 0x01, 0, 0, 0, (byte) inline.length()});
        out.writeBytes(inline);
        // An empty image record, then a message record, then a dataset "f" that must not be read
        // because the message ends the reply.
        out.write(new byte[]{0x02, 0, 0, 0, 0, 0x00, 0x63, 'm', 0x50, 0, 0, 0, 1, 'f', 0x01, 0, 0, 0, 2, 'z', '|', 0});
        // The rows were written with "^|" as delimiter, so the viewer must split on the same
        // string.
        v.coldim = "^|";

        Hashtable sets = dc.parseServerData(v, bytes.toByteArray());

        assertArrayEquals(new String[][]{{"a\nb", "", "BLOB_0"}, {"a\nb", "", ""}}, (String[][]) sets.get("d"));
        assertArrayEquals(new String[][]{{"k", "BLOB_2", ""}}, (String[][]) sets.get("e"));
        assertFalse(sets.containsKey("f"), "a message record ends the reply");
        assertTrue(v.blobMap.get("BLOB_0") instanceof Image);
        assertEquals("BASE64_x", v.blobMap.get("BLOB_2"), "inline blobs number on from the blob table's size");
        assertEquals(2, v.blobMap.size(), "a failed or empty image record stores nothing");
    }

    @Test
    void sessionAndUserHeadersAndNothingSentForNoQueries() throws Exception {
        List<Map<String, List<String>>> headers = new ArrayList<>();
        List<String> bodies = new ArrayList<>();
        // Records each request's headers and body and answers with an empty deflated stream, so
        // the data request completes with no rows.
        server.createContext("/record", ex -> {
            headers.add(ex.getRequestHeaders());
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
            ex.sendResponseHeaders(200, 0);
            new DeflaterOutputStream(ex.getResponseBody()).close();
        });
        v.ubiServerURL = base + "/record";
        // Two header lines joined by "^n"; each becomes its own request header.
        v.session = "X-Trace^tt1^nX-User^tkim";
        v.sessionid = "S1";
        v.userHeader = "X-App^tdemo";
        // With deflation on, the session value is sent deflated, Base64-encoded and URL-encoded,
        // which the last lines undo step by step.
        v.isDeflater = true;
        try {
            // An empty field list must send no request at all.
            dc.setData(ctx, fields());
            assertTrue(bodies.isEmpty(), "no query, no request");

            dc.setData(ctx, fields("emp"));
        } finally {
            server.removeContext("/record");
        }
        Map<String, List<String>> h = headers.get(0);
        assertEquals(List.of("JSESSIONID=S1"), h.get("Cookie"));
        // The JDK HttpServer normalises header names to one leading capital, hence "X-trace"
        // rather than "X-Trace".
        assertEquals(List.of("t1"), h.get("X-trace"));
        assertEquals(List.of("kim"), h.get("X-user"));
        assertEquals(List.of("demo"), h.get("X-app"));
        // Extracts the session parameter from the form body; the pattern needs another parameter
        // after it.
        String session = bodies.get(0).replaceAll(".*&session=([^&]*)&.*", "$1");
        byte[] deflated = Base64.getDecoder().decode(URLDecoder.decode(session, StandardCharsets.UTF_8));
        assertEquals(v.session, new String(new InflaterInputStream(new ByteArrayInputStream(deflated)).readAllBytes(), StandardCharsets.UTF_8));
    }
}
