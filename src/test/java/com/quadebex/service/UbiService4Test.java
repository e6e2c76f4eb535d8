/*
 * Runs one UbiService4 on a free port, configured by a properties file written into a temporary
 * folder, and drives it over sockets with framed key/value requests, checking each request type by
 * its reply bytes or error text. The socket service is started once for the class and shut down
 * after all tests. Other tests build their own instances with initializeWithoutThread to call
 * handleRequest on a stream, run the schedule task directly, or read start-up logs for the S3
 * bucket check and the profile load. Replies are checked by parsing them back: XML into
 * UbiDocument, compressed data through the viewer's DataConnector, spreadsheets and images from
 * the folders the service writes to.
 */
package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.*;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;
import dataconnector.DataConnector;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.stream.Stream;
import java.util.zip.InflaterInputStream;
import javax.imageio.ImageIO;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.s3.S3Server;

class UbiService4Test {
    @TempDir
    static Path dir;
    /**
     * Shared by every socket test; the port and folder are static so start can run before any
     * instance exists.
     */
    static UbiService4 service = new UbiService4();
    static int port;

    /**
     * Two pages, each holding one text item at 10,10 sized 80 by 20; every key an item names
     * (font, colour, border, line style) is defined before the pages.
     */
    static final String DOC = "<Doc width='200' height='100' title='T'><Color key='k' value='#000000'/>"
        + "<LineStyle key='none' style='-1' width='0' colorKey='k'/>"
        + "<Border key='b' top='none' bottom='none' left='none' right='none' diagonalDown='none' diagonalUp='none'/>"
        + "<Font key='f' name='Dialog' size='10'/>"
        + "<Page name='p1'><UbiTextItem x='10' y='10' width='80' height='20' fontKey='f' textColor='k'"
        + " borderKey='b' transparent='true' text='one'/></Page>"
        + "<Page name='p2'><UbiTextItem x='10' y='10' width='80' height='20' fontKey='f' textColor='k'"
        + " borderKey='b' transparent='true' text='two'/></Page></Doc>";

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port; the socket is closed at once so the service can bind the same
        // number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // With resource.demo=res, JRFFILE doc.xml under RESID demo is found at res/demo/doc.xml,
        // as the report tests show.
        Files.createDirectories(dir.resolve("res/demo"));
        Files.writeString(dir.resolve("res/demo/doc.xml"), DOC);
        Files.createDirectories(dir.resolve("files"));
        Files.writeString(dir.resolve("files/a.txt"), "file bytes");
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database after its last connection closes;
        // "\\\\;" is two backslashes in the file, which the properties loader turns into one, so
        // H2's INIT sees "\;" between its CREATE and MERGE statements.
        Files.writeString(dir.resolve("svc.properties"), "port=" + port + "\nqueue.size=2\nresource.demo=res\n"
            + "db.t.url=jdbc:h2:mem:svc;DB_CLOSE_DELAY=-1;INIT=CREATE TABLE IF NOT EXISTS T(A INT, B VARCHAR)\\\\;"
            + "MERGE INTO T KEY(A) VALUES (1, 'x'), (2, 'y')\n");
        service.start(dir.resolve("svc.properties").toString());
    }

    @AfterAll
    static void stop() {
        service.shutdown();
    }

    // Frames the key/value pairs as readRequest expects them.
    static String frame(String... keyValues) {
        StringBuilder sb = new StringBuilder();
        // keyValues needs an even length; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append("\u001b[\u001d").append(keyValues[i]).append("\u001b]\u001d").append(keyValues[i + 1]);
        }
        return sb.append(Markers.END).toString();
    }

    static byte[] send(String... keyValues) throws Exception {
        try (Socket socket = new Socket("localhost", port)) {
            socket.getOutputStream().write(frame(keyValues).getBytes(StandardCharsets.UTF_8));
            // readAllBytes returns only when the service closes the connection, so each reply is
            // read whole.
            return socket.getInputStream().readAllBytes();
        }
    }

    static String text(String... keyValues) throws Exception {
        return new String(send(keyValues), StandardCharsets.UTF_8);
    }

    /**
     * The same pairs as a plain map for handleRequest, which takes no wire framing.
     */
    static Hashtable request(String... keyValues) {
        Hashtable params = new Hashtable();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    static UbiDocument document(String xml) {
        UbiDocument back = new UbiDocument("x.urf");
        // Fails the test at once if the reply is not a loadable document.
        assertTrue(back.loadFromReader(new StringReader(xml)));
        return back;
    }

    // Inflates a data reply and reads it as the viewer does.
    static String[][] rows(byte[] reply) throws Exception {
        UbiViewer viewer = new UbiViewer();
        // Must match the COLDIM sent in the request, ";" here, for the columns to be split.
        viewer.coldim = ";";
        // Data replies are zlib-compressed, so they are inflated before parsing.
        byte[] records = new InflaterInputStream(new ByteArrayInputStream(reply)).readAllBytes();
        return (String[][]) new DataConnector().parseServerData(viewer, records).get("sqlscript");
    }

    @Test
    void dataRequestAnswersTheRowsOfTheQuery() throws Exception {
        // DBID t selects the db.t.url database, whose INIT put the two rows in T; values come back
        // as strings.
        String[][] rows = rows(send("REQTYPE", "0", "RESID", "demo", "JRFFILE", "-", "DBID", "t",
            "QRY", "SELECT A, B FROM T ORDER BY A", "COLDIM", ";"));
        assertArrayEquals(new String[][] {{"1", "x"}, {"2", "y"}}, rows);
        // A DBID with no db.* entry answers an ER0607 error.
        assertTrue(text("REQTYPE", "0", "RESID", "demo", "JRFFILE", "-", "DBID", "none", "QRY", "SELECT 1")
            .startsWith("ER0607#Database [none] not configured"));
    }

    @Test
    void reportImageRequestWritesAndNamesOneImagePerPage() throws Exception {
        // REQSUBTYPE 10 with REQIMAGETYPE png answers one file name per line, one per page, so two
        // pages give two names and the second ends in _2.png.
        String[] names = text("REQTYPE", "1", "RESID", "demo", "JRFFILE", "doc.xml", "REQSUBTYPE", "10",
            "REQIMAGETYPE", "png").split("\n");
        assertEquals(2, names.length);
        assertTrue(names[1].matches("doc_\\d+_2\\.png"), names[1]);
        BufferedImage image = ImageIO.read(dir.resolve("reports").resolve(names[0]).toFile());
        // 200 is the Doc width.
        assertEquals(200, image.getWidth());
        boolean inked = false;
        // Walks the 80 by 20 box of the text item at 10,10 (x = 10 + i % 80, y = 10 + i / 80); any
        // pixel other than -1, opaque white, shows the text was drawn.
        for (int i = 0; i < 80 * 20; i++) {
            inked |= image.getRGB(10 + i % 80, 10 + i / 80) != -1;
        }
        assertTrue(inked);
        // An image type with no ImageIO writer answers an error instead of a name.
        assertTrue(text("REQTYPE", "1", "RESID", "demo", "JRFFILE", "doc.xml", "REQSUBTYPE", "10",
            "REQIMAGETYPE", "nope").startsWith("ER0607#No writer for image type [nope]"));
    }

    @Test
    void reportRequestStreamsThePagesAsOneDocument() throws Exception {
        // REQTYPE 1 without a subtype answers the whole report as XML, with page names and title.
        UbiDocument back = document(text("REQTYPE", "1", "RESID", "demo", "JRFFILE", "doc.xml"));
        assertEquals(2, back.getTotalPages());
        assertEquals("p2", back.getPageName(2));
        assertEquals("T", back.getTitle());
    }

    @Test
    void exportRequestWritesTheSpreadsheetIntoTheDataFolder() throws Exception {
        // The reply is only the file's name; the file is looked up in the data folder.
        String name = text("REQTYPE", "50", "RESID", "demo", "JRFFILE", "doc.xml");
        assertTrue(name.matches("doc_\\d+\\.xlsx"), name);
        try (XSSFWorkbook book = new XSSFWorkbook(dir.resolve("data").resolve(name).toFile())) {
            XSSFSheet sheet = book.getSheetAt(0);
            // The page starts with the 0-10 gap above the text, so "one" is in row 1; one break
            // per page gives two.
            assertEquals("one", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(2, sheet.getRowBreaks().length);
        }
    }

    @Test
    void fileRequestAnswersTheBytesAndStaysInItsFolder() throws Exception {
        assertEquals("file bytes", text("REQTYPE", "2", "RESID", "demo", "JRFFILE", "a.txt"));
        // A JRFFILE climbing out with "../" is refused with ER0607 instead of answering the config
        // file.
        assertTrue(text("REQTYPE", "94", "RESID", "demo", "JRFFILE", "../svc.properties").startsWith("ER0607#"));
    }

    @Test
    void statusRequestAnswersUptimeMemoryAndQueues() throws Exception {
        String status = text("REQTYPE", "70", "RESID", "demo", "JRFFILE", "-");
        assertTrue(status.matches("(?s)uptime=\\d+\nmemory.used=\\d+\nmemory.max=\\d+\n.*"), status);
        // PathUtil.normalize makes the expected folder's separators match the service's.
        assertTrue(status.contains("queue=" + PathUtil.normalize(dir.resolve("files").toString()) + " active="), status);
    }

    @Test
    void mistakesAnswerTheirErrorReplies() throws Exception {
        // Each missing or unknown parameter has its own code; REQTYPE 5 is not a handled type.
        assertEquals("ER0602#Parameter(resid) is none", text("REQTYPE", "1", "JRFFILE", "doc.xml"));
        assertEquals("ER0604#Resid [x] not exists", text("REQTYPE", "1", "RESID", "x", "JRFFILE", "doc.xml"));
        assertEquals("ER0603#Parameter(jrffile) is none", text("REQTYPE", "1", "RESID", "demo"));
        assertEquals("ER0605#Parameter(reqtype) is none", text("REQTYPE", "5", "RESID", "demo", "JRFFILE", "doc.xml"));
        // Subtype 10 needs an image type, so leaving it out answers ER0606.
        assertEquals("ER0606#Parameter(reqimagetype) is none",
            text("REQTYPE", "1", "RESID", "demo", "JRFFILE", "doc.xml", "REQSUBTYPE", "10"));
        assertEquals("ER0607#Report file [no.xml] cannot be loaded", text("REQTYPE", "99", "RESID", "demo", "JRFFILE", "no.xml"));
    }

    @Test
    void requestArrivingInPiecesIsReadUpToTheEndMarker() throws Exception {
        byte[] request = frame("REQTYPE", "2", "RESID", "demo", "JRFFILE", "a.txt").getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket("localhost", port)) {
            OutputStream out = socket.getOutputStream();
            // Holds back the last two bytes for 200 ms, so the service must keep reading until the
            // end marker rather than stop at the first read.
            out.write(request, 0, request.length - 2);
            out.flush();
            Thread.sleep(200);
            out.write(request, request.length - 2, 2);
            assertEquals("file bytes", new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void inProcessRequestsAnswerOnTheGivenStream() throws Exception {
        UbiService4 local = new UbiService4();
        // No listener thread: replies go only to the stream passed to handleRequest.
        local.initializeWithoutThread(dir.resolve("svc.properties").toString(), dir.resolve("svc.properties").toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        local.handleRequest(out, request("REQTYPE", "91", "RESID", "demo", "JRFFILE", "doc.xml"));
        // REQTYPE 91 answers the same two-page document as XML.
        assertEquals(2, document(out.toString("UTF-8")).getTotalPages());
        // The stream is cleared between requests so each reply is checked alone.
        out.reset();
        local.handleRequest(out, request("REQTYPE", "0", "RESID", "demo", "JRFFILE", "-", "DBID", "t",
            "QRY", "SELECT B FROM T WHERE A = 2", "COLDIM", ";"));
        assertArrayEquals(new String[][] {{"y"}}, rows(out.toByteArray()));
        out.reset();
        local.handleRequest(out, request("REQTYPE", "1", "RESID", "demo"));
        assertEquals("ER0603#Parameter(jrffile) is none", out.toString("UTF-8"));
        // For doc.jrf in folder local and language ko, hasReportXml finds doc.xml under
        // res/demo/local/doc/ko/urf; no en folder exists, so that call answers false.
        Files.createDirectories(dir.resolve("res/demo/local/doc/ko/urf"));
        Files.writeString(dir.resolve("res/demo/local/doc/ko/urf/doc.xml"), DOC);
        assertTrue(local.hasReportXml("demo", "doc.jrf", "local", "ko"));
        assertFalse(local.hasReportXml("demo", "doc.jrf", "local", "en"));
        local.shutdown();
    }

    @Test
    void printRequestPrintsEachPageOnTheNamedPrinter() throws Exception {
        // The print service "PostScript file" writes its output into this folder.
        System.setProperty("stubs.printer.folder", dir.resolve("printed").toString());
        // REQTYPE 60 answers the number of pages printed.
        assertEquals("2", text("REQTYPE", "60", "RESID", "demo", "JRFFILE", "doc.xml", "PRINTER", "PostScript file"));
        try (Stream<Path> printed = Files.list(dir.resolve("printed"))) {
            String ps = Files.readString(printed.findFirst().get(), StandardCharsets.ISO_8859_1);
            // Splitting on "%%Page: " gives the preamble plus one piece per page, three for two
            // pages.
            String[] pages = ps.split("%%Page: ");
            assertEquals(3, pages.length);
            // the glyphs of "one" on page 1 and of "two" on page 2 (n = 6e, w = 77)
            assertTrue(pages[1].contains("<6e>") && pages[2].contains("<77>") && !pages[1].contains("<77>"), ps);
        }
        // A name with no matching print service answers ER0607.
        assertEquals("ER0607#Printer [none] not found",
            text("REQTYPE", "61", "RESID", "demo", "JRFFILE", "doc.xml", "PRINTER", "none"));
    }

    // Starts a service in-process on the config plus settings and answers its start-up log.
    static String startLog(String name, String settings) throws Exception {
        Path config = dir.resolve(name + ".properties");
        // log.path and report.path are relative; the logs are read from the folder of that name
        // under the config's folder.
        Files.writeString(config, "resource.demo=res\nlog.path=" + name + "\nreport.path=" + name + "/reports\n" + settings);
        UbiService4 local = new UbiService4();
        local.initializeWithoutThread(config.toString(), config.toString());
        // Shut down at once; only the start-up log is wanted.
        local.shutdown();
        try (Stream<Path> logs = Files.list(dir.resolve(name))) {
            return Files.readString(logs.filter(p -> p.toString().endsWith(".log")).findFirst().get());
        }
    }

    @Test
    void scheduleTaskDeletesFilesOlderThanTheIntervalOrPeriod() throws Exception {
        Path reports = Files.createDirectories(dir.resolve("sched/reports"));
        Path old = Files.writeString(reports.resolve("old.png"), "o");
        // Two hours old against a one-hour schedule.interval, so it is due for deletion while
        // new.png is not.
        old.toFile().setLastModified(System.currentTimeMillis() - 7_200_000L);
        Path young = Files.writeString(reports.resolve("new.png"), "n");
        startLog("sched", "schedule.interval=3600000\n");
        // The task runs on its own thread, so the test polls up to 100 times 50 ms, about five
        // seconds.
        for (int i = 0; i < 100 && Files.exists(old); i++) {
            Thread.sleep(50);
        }
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(young));
        ServiceConfig config = new ServiceConfig(dir.resolve("sched.properties").toString());
        config.load(dir.resolve("sched.properties").toString());
        config.normalize();
        // With a WEEK period the cut-off is seven days: a six-day-old file stays and an
        // eight-day-old one goes.
        config.schedulePeriod = "WEEK";
        young.toFile().setLastModified(System.currentTimeMillis() - 6 * 86_400_000L);
        old = Files.writeString(reports.resolve("old.png"), "o");
        old.toFile().setLastModified(System.currentTimeMillis() - 8 * 86_400_000L);
        // run() is called directly, so the deletion is done when it returns.
        new ReportScheduleTask(config, new ServiceLogger()).run();
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(young));
    }

    @Test
    void startUpChecksTheBucketOnS3() throws Exception {
        Files.createDirectories(dir.resolve("buckets/reports"));
        // A local S3 server on a free port serving the buckets folder, where the subfolder
        // "reports" is an existing bucket.
        var s3 = S3Server.start(0, dir.resolve("buckets").toFile());
        // The AWS SDK reads the S3 endpoint and region from these system properties.
        System.setProperty("aws.endpointUrlS3", "http://127.0.0.1:" + s3.getAddress().getPort());
        System.setProperty("aws.region", "us-east-1");
        String aws = "aws.enabled=true\naws.accesskey=ak\naws.secretkey=sk\naws.bucket=";
        try {
            String log = startLog("s3a", aws + "reports\n");
            assertTrue(log.contains("> CONNECTION SUCCESS.") && !log.contains("IS NOT EXISTS"), log);
            // "gone" has no folder, so the start-up log reports the bucket missing.
            assertTrue(startLog("s3b", aws + "gone\n").contains("> BUCKET [gone] IS NOT EXISTS."));
        } finally {
            s3.stop(0);
            // Cleared so later tests do not reach the stopped server.
            System.clearProperty("aws.endpointUrlS3");
            System.clearProperty("aws.region");
        }
    }

    @Test
    void startUpLoadsTheBcqreProfile() throws Exception {
        Files.writeString(dir.resolve("profile.dat"), "profile");
        assertTrue(startLog("bcqa", "bcqre.profile=profile.dat\n").contains("> LOADPROFILE SUCCESS."));
        String log = startLog("bcqb", "bcqre.profile=missing.dat\n");
        // A missing profile logs an exception, and no SUCCESS line appears at all in that log.
        assertTrue(log.contains("> LOADPROFILE EXCEPTION") && !log.contains("SUCCESS."), log);
    }
}
