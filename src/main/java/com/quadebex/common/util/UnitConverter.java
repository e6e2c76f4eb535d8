package com.quadebex.common.util;

// Converts font sizes between points and document units.
public class UnitConverter {
    public static double toUnitsExact(int size) {
        throw new UnsupportedOperationException("not yet");
    }

    public static int toUnits(double size) {
        throw new UnsupportedOperationException("not yet");
    }

    public static double fromUnits(int units) {
        throw new UnsupportedOperationException("not yet");
    }
}
