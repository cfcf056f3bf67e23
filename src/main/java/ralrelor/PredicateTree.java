package ralrelor;

/**
 * A predicate, parsed into a tree.
 */
public abstract class PredicateTree extends SyntacticElement {

    /** @return the conjunction of the two, either of which may be null */
    public static PredicateTree both(PredicateTree a, PredicateTree b) {
        return a == null ? b : b == null ? a : new AndPredicate(a, b);
    }

    /** @return the predicate that <code>a</code> (a variable, constant or expression) equals <code>b</code> */
    public static PredicateTree equals(SyntacticElement a, SyntacticElement b) {
        return new ComparisonPredicate(Expression.of(a), TokenFor.EQUALS, Expression.of(b));
    }

    /**
     * Parse a predicate starting at the current token
     */
    static PredicateTree parseUsing(Dictionary dictionary) throws ZException { return parseAbove(0, dictionary); }

    private static int strengthOf(TokenFor t) {
        return t == TokenFor.LAND ? 3 : t == TokenFor.LOR ? 2 : t == TokenFor.IMPLIES ? 1 : 0;
    }

    /** Parse a predicate whose connectives bind more tightly than <code>strength</code> */
    private static PredicateTree parseAbove(int strength, Dictionary dictionary) throws ZException {
        PredicateTree p = parseSimplePredicateUsing(dictionary);
        while (strengthOf(Parser.nextToken()) > strength) {
            TokenFor connective = Parser.acceptedToken();
            // \implies groups to the right
            PredicateTree q = parseAbove(strengthOf(connective) - (connective == TokenFor.IMPLIES ? 1 : 0), dictionary);
            p = connective == TokenFor.LAND ? new AndPredicate(p, q) : new LogicalPredicate(connective, p, q);
        }
        return p;
    }

    private static PredicateTree parseSimplePredicateUsing(Dictionary dictionary) throws ZException {
        switch (Parser.nextToken()) {
        case LNOT :
            Parser.acceptToken();
            return new NotPredicate(parseSimplePredicateUsing(dictionary));
        case FORALL : case EXISTS : return QuantifiedPredicate.parseUsing(dictionary);
        case LEFTBRACKET :
            if (!Lexer.bracketHoldsAPredicate()) break;
            Parser.acceptToken();
            PredicateTree p = parseUsing(dictionary);
            Parser.accept(TokenFor.RIGHTBRACKET);
            return p;
        default :
        }
        return ComparisonPredicate.parseUsing(dictionary);
    }

    /** @return how tightly the predicate holds together in SAL: 4 for a simple one */
    int strength() { return 4; }

    /** @return True if the predicate is simply true */
    boolean isTrue() { return false; }

    public abstract void outputInSAL() throws SALException;

    /** Output the predicate, in brackets if it is weaker than its surroundings */
    void outputInSALWithin(int surroundings) throws SALException {
        boolean bracketed = strength() < surroundings;
        if (bracketed) Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
        outputInSAL();
        if (bracketed) Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    }
}
