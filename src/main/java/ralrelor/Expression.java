/*
 * Parses Z expressions by precedence climbing into expression trees, whose subclasses give each
 * node its type and SAL output. parseUsing runs down through parseAbove for infix operators by
 * priority, parseApplicationUsing for prefix operators, \id and function application, and
 * parsePostfixUsing for inverse, closures and relational image, to parsePrimaryUsing for names,
 * numbers, brackets, sets and sequences. Before a word is tested, the dictionary's checkNextWord
 * reclassifies it as a variable, constant, type, schema or new word.
 */
package ralrelor;

/**
 * An expression of a predicate, with its type.
 */
public abstract class Expression extends SyntacticElement {

    abstract Type type();

    abstract void outputInSAL() throws SALException;

    /** @return <code>e</code> as an expression */
    static Expression of(SyntacticElement e) {
        // Variables and constants are wrapped; anything else is cast, so it must already be an
        // Expression.
        if (e instanceof Variable) return VariableExpression.of((Variable) e);
        return e instanceof Constant ? ConstantExpression.of((Constant) e) : (Expression) e;
    }

    /**
     * Parse an expression starting at the current token
     */
    static Expression parseUsing(Dictionary dictionary) throws ZException { return parseAbove(0, dictionary); }

    /** Parse an expression whose infix operators bind more tightly than <code>priority</code> */
    private static Expression parseAbove(int priority, Dictionary dictionary) throws ZException {
        Expression e = parseApplicationUsing(dictionary);
        // The right operand is parsed above the operator's own priority, so equal priorities group
        // to the left: a - b - c stops the inner call at the second minus, giving (a - b) - c.
        while (Parser.nextToken().priority > priority) {
            TokenFor operator = Parser.acceptedToken();
            e = OperatorExpression.of(operator, e, parseAbove(operator.priority, dictionary));
        }
        return e;
    }

    /** Parse a prefix operator with its operand, or an expression, and the arguments that a function is applied to */
    private static Expression parseApplicationUsing(Dictionary dictionary) throws ZException {
        Expression e;
        if (Parser.nextTokenIsOneOf(TokenFor.HASH, TokenFor.MAX, TokenFor.DOM, TokenFor.RAN, TokenFor.HEAD, TokenFor.TAIL,
                TokenFor.LAST, TokenFor.FRONT)) {
            TokenFor prefix = Parser.acceptedToken();
            // A prefix operator takes only a postfix expression, so # s + 1 parses as (# s) + 1.
            e = OperatorExpression.of(prefix, parsePostfixUsing(dictionary));
        } else if (Parser.acceptedTokenWas(TokenFor.ID)) {
            // \id T parses a type T and yields the identity relation on T.
            Type t = Type.parseDeclarationUsing(dictionary);
            e = OperatorExpression.identityOf(new RelationType(t, t));
        } else e = parsePostfixUsing(dictionary);
        // Juxtaposition is application only while the result still has a function type, so f x y
        // applies f to x and then that result to y.
        while (e.type() instanceof FunctionType && startsAnArgument(dictionary))
            e = OperatorExpression.applicationOf(e, parsePostfixUsing(dictionary));
        return e;
    }

    private static boolean startsAnArgument(Dictionary dictionary) {
        // Without this reclassification a declared name would not match VARIABLE or CONSTANTNAME
        // and would not be taken as an argument.
        dictionary.checkNextWord();
        return Parser.nextTokenIsOneOf(TokenFor.VARIABLE, TokenFor.CONSTANTNAME, TokenFor.SOMENUMBER, TokenFor.LEFTBRACKET,
            TokenFor.SETOPEN, TokenFor.EMPTYSET, TokenFor.LANGLE);
    }

    /** Parse an expression and the postfix operators that follow it */
    private static Expression parsePostfixUsing(Dictionary dictionary) throws ZException {
        Expression e = parsePrimaryUsing(dictionary);
        while (Parser.nextTokenIsOneOf(TokenFor.INV, TokenFor.TRANSITIVECLOSURE, TokenFor.REFLEXIVECLOSURE, TokenFor.LIMG)) {
            TokenFor postfix = Parser.acceptedToken();
            if (postfix != TokenFor.LIMG) e = OperatorExpression.of(postfix, e);
            else {
                // A relational image r(| S |) takes a full expression inside and must end with the
                // closing image bracket.
                e = OperatorExpression.of(postfix, e, parseUsing(dictionary));
                Parser.accept(TokenFor.RIMG);
            }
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
            // A comma inside brackets makes a maplet, so (a, b) becomes a \mapsto b; a lone
            // bracketed expression is returned as it is.
            if (Parser.acceptedTokenWas(TokenFor.COMMA)) e = OperatorExpression.of(TokenFor.MAPSTO, e, parseUsing(dictionary));
            Parser.accept(TokenFor.RIGHTBRACKET);
            return e;
        case EMPTYSET :
            Parser.acceptToken();
            return OperatorExpression.of(TokenFor.EMPTYSET);
        case SETOPEN : return parseSetUsing(dictionary);
        case LANGLE :
            Parser.acceptToken();
            // An empty sequence is represented as the empty set.
            if (Parser.acceptedTokenWas(TokenFor.RANGLE)) return OperatorExpression.of(TokenFor.EMPTYSET);
            java.util.List<Expression> items = new java.util.ArrayList<Expression>();
            do items.add(parseUsing(dictionary)); while (Parser.acceptedTokenWas(TokenFor.COMMA));
            Parser.accept(TokenFor.RANGLE);
            return OperatorExpression.sequenceOf(items);
        default :
            // An undeclared name is reported as undeclared rather than only as a missing
            // expression.
            Parser.reportAnErrorIf(Parser.nextTokenIs(TokenFor.NEWWORD), "This name has not been declared");
            Parser.reportAnError("This should have been an expression");
            return null;
        }
    }

    /** Parse a set comprehension \{ x : T | P \} or a display \{ a, b \}, insert(a, singleton(b)) in SAL */
    private static Expression parseSetUsing(Dictionary dictionary) throws ZException {
        Parser.accept(TokenFor.SETOPEN);
        dictionary.checkNextWord();
        // A fresh word with no suffix right after the brace starts the bound declarations of a
        // comprehension; anything else is a display.
        if (Parser.nextTokenIs(TokenFor.NEWWORD) && Parser.nextTokenHasNoSuffix()) {
            java.util.List<TransientVariable> bound = TransientVariable.parseDeclarationsUsing(dictionary);
            Parser.accept(TokenFor.BAR);
            return SetComprehension.parseAfterDeclarationUsing(bound, dictionary);
        }
        if (Parser.acceptedTokenWas(TokenFor.SETCLOSE)) return OperatorExpression.of(TokenFor.EMPTYSET);
        java.util.List<Expression> members = new java.util.ArrayList<Expression>();
        do members.add(parseUsing(dictionary)); while (Parser.acceptedTokenWas(TokenFor.COMMA));
        Parser.accept(TokenFor.SETCLOSE);
        // The display is built from the last member back: {a, b, c} becomes SETOPEN(a, SETOPEN(b,
        // SETOPEN(c))), that is insert(a, insert(b, singleton(c))).
        Expression display = OperatorExpression.of(TokenFor.SETOPEN, members.remove(members.size() - 1));
        while (!members.isEmpty()) display = OperatorExpression.of(TokenFor.SETOPEN, members.remove(members.size() - 1), display);
        return display;
    }
}
