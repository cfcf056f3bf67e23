/*
 * Holds two predicates joined by a connective. Conversion passes to both sides, and output writes
 * the left side, the connective, then the right side, bracketing a side weaker than the
 * connective.
 */
package ralrelor;

/**
 * Two predicates joined by \land, \lor or \implies.
 */
public class LogicalPredicate extends PredicateTree {

    private TokenFor connective;
    final PredicateTree left, right;

    LogicalPredicate(TokenFor connective, PredicateTree left, PredicateTree right) {
        this.connective = connective;
        this.left = left;
        this.right = right;
    }

    @Override
    int strength() { return connective == TokenFor.LAND ? 3 : connective == TokenFor.LOR ? 2 : 1; }

    @Override
    public void convertToSAL(Specification s) throws SALException {
        left.convertToSAL(s);
        right.convertToSAL(s);
    }

    @Override
    public void outputInSAL() throws SALException {
        // An implication raises the threshold to 2, so an implication on either side is bracketed:
        // a ⇒ (b ⇒ c) keeps its brackets.
        int within = strength() + (connective == TokenFor.IMPLIES ? 1 : 0);
        left.outputInSALWithin(within);
        if (connective == TokenFor.IMPLIES) Generator.output(Generator.SALSymbolFor.IMPLIES);
        else Generator.outputWord(connective == TokenFor.LAND ? "AND" : "OR");
        right.outputInSALWithin(within);
    }
}
