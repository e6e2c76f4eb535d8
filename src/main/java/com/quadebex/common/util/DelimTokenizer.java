package com.quadebex.common.util;

// Splits text on a delimiter string, keeping empty tokens.
public class DelimTokenizer {

    public DelimTokenizer(String text, String delim) {
        throw new UnsupportedOperationException("not yet");
    }

    public int countTokens() {
        throw new UnsupportedOperationException("not yet");
    }

    public Object nextElement() {
        throw new UnsupportedOperationException("not yet");
    }
}
