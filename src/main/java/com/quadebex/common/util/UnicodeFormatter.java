package com.quadebex.common.util;

// Escapes non-ASCII text as Java unicode escapes and back.
public class UnicodeFormatter {

    public static String saveConvert(String text, boolean escapeSpace) {
        throw new UnsupportedOperationException("not yet");
    }

    public static String decodeUnicode(String text) {
        throw new UnsupportedOperationException("not yet");
    }
}
