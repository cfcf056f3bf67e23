package ralrelor;

/**
 * A number, or a numeric constant whose value may not be known.
 */
public class NumericConstant extends Constant {

    /**
     * The numbers met while parsing, which the limits of the specification must allow
     */
    static class Bounds {
        private static int lowest, highest;

        static void reset(Specification.Limits limits) {
            lowest = limits.lower;
            highest = limits.upper;
        }

        static void extend(Specification.Limits limits) {
            limits.mustAllow(lowest);
            limits.mustAllow(highest);
        }
    }

    private Integer value = null;

    NumericConstant(int value) {
        this.value = value;
        Bounds.lowest = Math.min(Bounds.lowest, value);
        Bounds.highest = Math.max(Bounds.highest, value);
        setType(value < 0 ? NumberType.INTEGER : NumberType.NATURAL);
    }

    private NumericConstant() {}

    /** @return a new constant of type <code>t</code> whose value is not known */
    static NumericConstant of(Type t) {
        NumericConstant c = new NumericConstant();
        c.setType(t);
        return c;
    }

    @Override
    Object value() { return value; }
}
