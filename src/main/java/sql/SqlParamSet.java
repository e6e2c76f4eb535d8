package sql;

// The parameter positions of a statement that are already bound.
public class SqlParamSet {

    public boolean isSet(int index) {
        throw new UnsupportedOperationException("not yet");
    }
}
