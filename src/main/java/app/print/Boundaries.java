package app.print;

import java.util.ArrayList;
import java.util.TreeSet;

// Turns edge positions into a sorted list of distinct boundaries.
class Boundaries {
    static ArrayList toList(int[] values) {
        TreeSet sorted = new TreeSet();

        for (int i = 0; i < values.length; i++) {
            sorted.add(Integer.valueOf(values[i]));
        }

        return new ArrayList(sorted);
    }
}
