package fonts;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

// Upper-case names of the fonts whose bold is not simulated: Java's logical fonts and the DejaVu
// families the project installs have a real bold face, so their bold text is measured as bold.
public class BoldExclusions {
    public static final Set NAMES = new HashSet(Arrays.asList("DIALOG", "DIALOGINPUT", "SANSSERIF", "SERIF", "MONOSPACED", "DEJAVU SANS", "DEJAVU SANS MONO", "DEJAVU SERIF"));
}
