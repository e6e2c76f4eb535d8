package com.quadebex.common.util;

// Escapes non-ASCII text as Java unicode escapes and back.
public class UnicodeFormatter {

    // Writes control and non-ASCII characters (and spaces, if escapeSpace) as backslash-u escapes.
    public static String saveConvert(String text, boolean escapeSpace) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c > 0x7e || (c == ' ' && escapeSpace)) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    // Turns each backslash-u escape (four hex digits) back into its character; all other text stays as it is.
    public static String decodeUnicode(String text) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u') {
                try {
                    out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
