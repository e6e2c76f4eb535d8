package com.quadebex.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

// Reads document files (plain, gzip or URF-encoded) and encodes finished files in the URF form: a first line
// "URF1", then the file's bytes in Base64.
public class XmlFileUtil {
    private static final byte[] URF = "URF1\n".getBytes(StandardCharsets.US_ASCII);

    public static void encodeFile(String path) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        byte[] encoded = Base64.getMimeEncoder().encode(data);
        byte[] file = Arrays.copyOf(URF, URF.length + encoded.length);
        System.arraycopy(encoded, 0, file, URF.length, encoded.length);
        Files.write(Paths.get(path), file);
    }

    public static Document readDocument(String path) throws JDOMException, IOException {
        return readBinaryDocument(path);
    }

    // Undoes the URF form, then gzip (by its magic bytes), then parses.
    public static Document readBinaryDocument(String path) throws JDOMException, IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        if (data.length >= URF.length && Arrays.equals(Arrays.copyOf(data, URF.length), URF)) {
            data = Base64.getMimeDecoder().decode(Arrays.copyOfRange(data, URF.length, data.length));
        }
        InputStream stream = new ByteArrayInputStream(data);
        if (data.length > 1 && data[0] == (byte)0x1f && data[1] == (byte)0x8b) {
            stream = new GZIPInputStream(stream);
        }
        return new SAXBuilder().build(stream);
    }

    public static Document readDocument(Reader reader) throws JDOMException, IOException {
        return new SAXBuilder().build(reader);
    }
}
