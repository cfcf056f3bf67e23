package ralrelor;

import java.util.HashSet;
import java.util.Set;

/**
 * Identifiers made by the translator rather than taken from the Z source.
 */
public class ArtificialIdentifier {

    private static Set<String> made = new HashSet<String>();
    private static int labelCounter = 0;

    /** @return <code>name</code>, now known to be artificial */
    public static String whichIs(String name) {
        made.add(name);
        return name;
    }

    /** @return the two joined by an underscore */
    public static String whichConcatenates(String first, String second) { return whichIs(first + "_" + second); }

    /** @return <code>name</code> prefixed by the name of the specification it comes from */
    public static String specificationPrefixForType(Specification s, String name) {
        return whichConcatenates(s.fileName(), name);
    }

    /** @return a new identifier starting with <code>name</code> */
    public static String newLabel(String name) { return whichConcatenates(name, String.valueOf(++labelCounter)); }

    public static void resetLabelCounter() { labelCounter = 0; }

    static boolean isOne(String identifier) { return made.contains(identifier); }
}
