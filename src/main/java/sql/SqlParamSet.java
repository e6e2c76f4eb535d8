package sql;

import java.util.BitSet;

// The parameter positions of a statement that are already bound.
public class SqlParamSet {

    public BitSet positions = new BitSet();

    public boolean isSet(int index) {
        return positions.get(index);
    }
}
