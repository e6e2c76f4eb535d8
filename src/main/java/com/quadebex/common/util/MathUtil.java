/*
 * Rounds to digits decimal places: round(2.346, 2) gives 234.6, rounded to 235, then 2.35.
 */
package com.quadebex.common.util;

// Static numeric helpers.
public class MathUtil {
    public static double round(double value, int digits) {
        double factor = Math.pow(10.0D, digits);
        return Math.round(value * factor) / factor;
    }
}
