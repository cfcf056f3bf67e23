package ralrelor;

import java.util.List;

/**
 * A type whose values can be listed.
 */
public abstract class ScalarType extends Type {

    private static int biggest = 0;

    /** @return the number of values of the biggest given or free type */
    public static int biggest() { return biggest; }

    public static void resetBiggest() { biggest = 0; }

    protected static void noteSize(int size) { biggest = Math.max(biggest, size); }

    /** @return the values of the type as written in SAL */
    abstract List<String> values();
}
