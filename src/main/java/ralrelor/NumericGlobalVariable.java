package ralrelor;

/**
 * A global variable whose values are numbers.
 */
public class NumericGlobalVariable extends GlobalVariable {

    /** Give the variable the range of the limits where its type has no bound */
    void setLimits() { setType(((NumberType) type()).withinLimits()); }
}
