package com.quadebex.common.util;

import java.util.ArrayList;

// Splits text on a delimiter that is one whole string; empty tokens are skipped.
public class StringTokenizer {

    private ArrayList tokens = new ArrayList();

    public StringTokenizer(String text, String delim) {
        DelimTokenizer all = new DelimTokenizer(text, delim);
        while (all.countTokens() > 0) {
            Object token = all.nextElement();
            if (!"".equals(token)) {
                tokens.add(token);
            }
        }
    }

    public int countTokens() {
        return tokens.size();
    }

    public String nextToken() {
        return (String) tokens.remove(0);
    }
}
