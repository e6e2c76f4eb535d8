package dataconnector;

import java.util.Vector;

// Receives the data rows read from a .datainfo file.
public interface DataRowSink {

    void addRow(Vector row);
}
