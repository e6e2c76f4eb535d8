/*
 * Keeps report parameters in three parallel Vectors, where position i of names, types and values
 * describes one parameter. The index getters cast that element to String, and the by-name lookup
 * goes through indexOf.
 */
package context;

import java.util.Vector;

// The report parameters, by index and by name.
public class ParamSource {

    /**
     * The count and every index come from names alone, so types and values must stay the same
     * length or the index getters throw.
     */
    public Vector names = new Vector();
    public Vector types = new Vector();
    public Vector values = new Vector();

    public int getCount() {
        return names.size();
    }

    public String getName(int index) {
        return (String) names.get(index);
    }

    public String getType(int index) {
        return (String) types.get(index);
    }

    public String getValue(int index) {
        return (String) values.get(index);
    }

    public String getValue(String name) {
        // Vector.indexOf compares with equals, so a duplicated name answers its first entry and an
        // unknown name answers null.
        int index = indexOf(name);
        return index < 0 ? null : getValue(index);
    }

    public int indexOf(String name) {
        return names.indexOf(name);
    }
}
