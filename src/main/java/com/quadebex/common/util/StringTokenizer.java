package com.quadebex.common.util;

// Splits text on a delimiter that is one whole string.
public class StringTokenizer {

    public StringTokenizer(String text, String delim) {
        throw new UnsupportedOperationException("not yet");
    }

    public int countTokens() {
        throw new UnsupportedOperationException("not yet");
    }

    public String nextToken() {
        throw new UnsupportedOperationException("not yet");
    }
}
