/*
 * Wraps one predicate, converting it and writing it after NOT.
 */
package ralrelor;

/**
 * The negation of a predicate.
 */
public class NotPredicate extends PredicateTree {

    private PredicateTree negated;

    NotPredicate(PredicateTree p) { negated = p; }

    @Override
    public void convertToSAL(Specification s) throws SALException { negated.convertToSAL(s); }

    @Override
    public void outputInSAL() throws SALException {
        Generator.outputWord("NOT");
        // 5 exceeds a simple predicate's strength of 4, so the operand is bracketed: NOT (p).
        negated.outputInSALWithin(5);
    }
}
