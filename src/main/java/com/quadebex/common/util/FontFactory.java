/*
 * Creates an AWT Font from a name, style and point size.
 */
package com.quadebex.common.util;

import java.awt.Font;

// Builds AWT fonts.
public class FontFactory {
    public static Font createFont(String name, int style, int size) {
        return new Font(name, style, size);
    }
}
