package com.quadebex.common.util;

import java.util.Vector;

// Sorts dataset rows by a sort spec.
public class DataSorter {

    private String[][] rows;
    private Vector sortSpec;

    public DataSorter(String[][] rows, Vector sortSpec) {
        this.rows = rows;
        this.sortSpec = sortSpec;
    }

    public String[][] getDatum() {
        throw new UnsupportedOperationException("not yet");
    }
}
