/*
 * Sorts the given row array in place and returns that same array, comparing key after key until
 * two rows differ.
 */
package com.quadebex.common.util;

import java.util.Arrays;
import java.util.Vector;

// Sorts dataset rows by a sort spec: String[]{1-based column, "ASC" or "DESC"} per key; the sort is stable.
public class DataSorter {

    private String[][] rows;
    private Vector sortSpec;

    public DataSorter(String[][] rows, Vector sortSpec) {
        this.rows = rows;
        this.sortSpec = sortSpec;
    }

    public String[][] getDatum() {
        if (sortSpec == null || sortSpec.isEmpty()) {
            return rows;
        }
        Arrays.sort(rows, (a, b) -> {
            for (int i = 0; i < sortSpec.size(); i++) {
                String[] key = (String[]) sortSpec.get(i);
                int col = Integer.parseInt(key[0]) - 1;
                // Cells compare as text, with null taken as empty, so "10" sorts before "9" and
                // nulls come first in ascending order.
                int c = Utility.nvl(a[col], "").compareTo(Utility.nvl(b[col], ""));
                if (c != 0) {
                    return "DESC".equalsIgnoreCase(key[1]) ? -c : c;
                }
            }
            return 0;
        });
        return rows;
    }
}
