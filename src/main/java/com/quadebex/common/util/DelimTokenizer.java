package com.quadebex.common.util;

import java.util.ArrayList;

// Splits text on a delimiter string, keeping empty tokens.
// A delimiter at the very end closes the last token and adds no empty one; past the end "" is returned.
public class DelimTokenizer {

    private ArrayList tokens = new ArrayList();
    private int next;

    public DelimTokenizer(String text, String delim) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (delim == null || delim.length() == 0) {
            tokens.add(text);
            return;
        }
        int from = 0;
        int at;
        while ((at = text.indexOf(delim, from)) != -1) {
            tokens.add(text.substring(from, at));
            from = at + delim.length();
        }
        if (from < text.length()) {
            tokens.add(text.substring(from));
        }
    }

    public int countTokens() {
        return tokens.size() - next;
    }

    public Object nextElement() {
        return next < tokens.size() ? tokens.get(next++) : "";
    }
}
