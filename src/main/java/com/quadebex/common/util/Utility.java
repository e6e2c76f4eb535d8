package com.quadebex.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

// General helpers: null default and the decoder of UrlEncoder text.
public class Utility {

    public static String nvl(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String urlDecode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
