package com.quadebex.common.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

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

	public static String encrypt2(String text) {
		throw new UnsupportedOperationException("not yet");
	}
}
