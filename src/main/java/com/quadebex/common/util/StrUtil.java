package com.quadebex.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

// String helpers: null test, charset conversion and session encoding.
public class StrUtil {

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	// Re-reads the text's bytes in fromCharset as toCharset; unchanged when either is unnamed or both are the same.
	public static String convertCharSet(String text, String fromCharset, String toCharset) throws IOException {
		if (text == null || isNull(fromCharset) || isNull(toCharset) || fromCharset.equalsIgnoreCase(toCharset)) {
			return text;
		}
		return new String(text.getBytes(fromCharset), toCharset);
	}

	public static String encrypt(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	// Base64 of the zlib-deflated UTF-8 text.
	public static String encrypt2(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
