package ralrelor;

/**
 * The variable that records which operation a refinement has taken.
 */
public class EventVariable extends StateVariable {

    EventVariable(GivenType t) { super(t); }

    EventVariable(EventVariable unprimed) { super(unprimed); }
}
