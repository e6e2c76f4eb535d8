package com.quadebex.common.util;

// Literal replace of every occurrence.
public class StringReplacer {

    public static String replace(String src, String from, String to) {
        return src.replace(from, to);
    }
}
