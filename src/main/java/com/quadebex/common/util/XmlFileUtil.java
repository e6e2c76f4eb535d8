package com.quadebex.common.util;

import java.io.IOException;
import java.io.Reader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

// Reads document files (plain, gzip or URF-encoded) and encodes finished files in the URF form.
public class XmlFileUtil {
    public static void encodeFile(String path) throws IOException {
        throw new UnsupportedOperationException("not yet");
    }

    public static Document readDocument(String path) throws JDOMException, IOException {
        throw new UnsupportedOperationException("not yet");
    }

    public static Document readBinaryDocument(String path) throws JDOMException, IOException {
        throw new UnsupportedOperationException("not yet");
    }

    public static Document readDocument(Reader reader) throws JDOMException, IOException {
        return new SAXBuilder().build(reader);
    }
}
