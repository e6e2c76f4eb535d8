package com.quadebex.common.util;

// Converts font sizes between points and units of 0.75 point (the 96-dpi pixel): 300 points are 400
// units. TextBlockRenderer scales a size in units, rounds it to whole units and converts it back, so
// size 12 at scale 1.5 gives 18 points.
public class UnitConverter {
    public static double toUnitsExact(int size) {
        return size / 0.75;
    }

    public static int toUnits(double size) {
        return (int)Math.round(size / 0.75);
    }

    public static double fromUnits(int units) {
        return units * 0.75;
    }
}
