package ralrelor;

/**
 * A variable of the state schema, or its primed version.
 */
public class StateVariable extends Variable {

    StateVariable(Type t) { setType(t); }

    /** The primed version of <code>unprimed</code> */
    StateVariable(StateVariable unprimed) { setType(unprimed.type()); }
}
