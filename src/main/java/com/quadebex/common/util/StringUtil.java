/*
 * Replaces every literal occurrence of from in text with to.
 */
package com.quadebex.common.util;

// Static string helpers.
public class StringUtil {
    public static String replace(String text, String from, String to) {
        return text.replace(from, to);
    }
}
