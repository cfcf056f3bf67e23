package ralrelor;

/**
 * The conjunction of two predicates.
 */
public class AndPredicate extends LogicalPredicate {

    AndPredicate(PredicateTree left, PredicateTree right) { super(TokenFor.LAND, left, right); }

    /** Output AND if <code>needed</code> */
    static void outputOperatorInSALIf(boolean needed) throws SALException {
        if (needed) Generator.outputWord("AND");
    }
}
