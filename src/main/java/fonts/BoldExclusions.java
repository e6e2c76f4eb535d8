package fonts;

import java.util.HashSet;
import java.util.Set;

// Upper-case names of the fonts whose bold is not simulated.
public class BoldExclusions {
    public static final Set NAMES = new HashSet();
}
