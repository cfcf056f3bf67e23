package ralrelor;

/**
 * An expression of a predicate, with its type.
 */
public abstract class Expression extends SyntacticElement {

    abstract Type type();

    abstract void outputInSAL() throws SALException;

    /** @return <code>e</code> as an expression */
    static Expression of(SyntacticElement e) {
        if (e instanceof Variable) return VariableExpression.of((Variable) e);
        return e instanceof Constant ? ConstantExpression.of((Constant) e) : (Expression) e;
    }

    /**
     * Parse an expression starting at the current token
     */
    static Expression parseUsing(Dictionary dictionary) throws ZException { return parseAbove(0, dictionary); }

    /** Parse an expression whose infix operators bind more tightly than <code>priority</code> */
    private static Expression parseAbove(int priority, Dictionary dictionary) throws ZException {
        Expression e = parsePrimaryUsing(dictionary);
        while (Parser.nextToken().priority > priority) {
            TokenFor operator = Parser.acceptedToken();
            e = OperatorExpression.of(operator, e, parseAbove(operator.priority, dictionary));
        }
        return e;
    }

    private static Expression parsePrimaryUsing(Dictionary dictionary) throws ZException {
        dictionary.checkNextWord();
        switch (Parser.nextToken()) {
        case VARIABLE : return VariableExpression.of((Variable) dictionary.entryForAcceptedWord());
        case CONSTANTNAME : case SOMENUMBER : case TRUEVALUE : case FALSEVALUE :
            return ConstantExpression.of(Constant.parseUsing(dictionary));
        case LEFTBRACKET :
            Parser.acceptToken();
            Expression e = parseUsing(dictionary);
            Parser.accept(TokenFor.RIGHTBRACKET);
            return e;
        default :
            Parser.reportAnErrorIf(Parser.nextTokenIs(TokenFor.NEWWORD), "This name has not been declared");
            Parser.reportAnError("This should have been an expression");
            return null;
        }
    }
}
