package ralrelor;

import java.util.EnumSet;

/**
 * Two expressions related by =, \neq, <, \leq, >, \geq, \in, \notin, \subseteq or \subset,
 * or an expression that is true or false by itself (with no relation).
 */
public class ComparisonPredicate extends PredicateTree {

    private static final EnumSet<TokenFor> RELATIONS = EnumSet.range(TokenFor.EQUALS, TokenFor.SUBSET);

    private Expression left, right;
    private TokenFor relation;

    ComparisonPredicate(Expression left, TokenFor relation, Expression right) {
        this.left = left;
        this.relation = relation;
        this.right = right;
    }

    /**
     * Parse an expression and, if it is not true or false by itself, the relation and the other expression
     */
    static PredicateTree parseUsing(Dictionary dictionary) throws ZException {
        int resultsWaiting = TransientVariable.resultsWaiting();
        Expression left = Expression.parseUsing(dictionary);
        if (!Parser.nextTokenIsOneOf(RELATIONS)) {
            Parser.reportAnErrorUnless(left.type() == BooleanConstant.BOOLEAN, "This should have been a relation such as =");
            return TransientVariable.bindResultsIn(new ComparisonPredicate(left, null, null), resultsWaiting);
        }
        TokenFor relation = Parser.acceptedToken();
        Expression right = Expression.parseUsing(dictionary);
        if (relation == TokenFor.IN || relation == TokenFor.NOTIN)	// \emptyset on the right is a set of the left's type
            OperatorExpression.matchTypesOf(right, OperatorExpression.emptySetOf(new SetType(left.type())));
        else OperatorExpression.matchTypesOf(left, right);
        Type a = left.type(), b = right.type();
        boolean fits;
        switch (relation) {
        case EQUALS : case NEQ : fits = a.isCompatibleWith(b); break;
        case IN : case NOTIN : fits = b instanceof SetType && ((SetType) b).element().isCompatibleWith(a); break;
        case SUBSETEQ : case SUBSET : fits = a instanceof SetType && a.isCompatibleWith(b); break;
        default : fits = a instanceof NumberType && b instanceof NumberType;
        }
        Parser.reportAnEarlierErrorUnless(fits, "The types of the two sides of " + relation.inWords() + " do not match");
        return TransientVariable.bindResultsIn(new ComparisonPredicate(left, relation, right), resultsWaiting);
    }

    /** @return the predicate that <code>v</code> equals some value of its type, or null */
    static PredicateTree equalsSomething(Variable v) {
        Expression value = v.type().someValue();
        return value == null ? null : equals(v, value);
    }

    /** @return the variable on one side of = if the other side is a constant */
    private Variable variableFixedToConstant() {
        if (relation != TokenFor.EQUALS) return null;
        if (left instanceof VariableExpression && right instanceof ConstantExpression) return ((VariableExpression) left).variable();
        if (right instanceof VariableExpression && left instanceof ConstantExpression) return ((VariableExpression) right).variable();
        return null;
    }

    /**
     * If this fixes a global variable to a constant then fix it
     * @return True if it has done so, and so is no longer needed
     */
    boolean fixesAGlobal() {
        Variable v = variableFixedToConstant();
        return v instanceof GlobalVariable
            && ((GlobalVariable) v).isFixedTo((ConstantExpression) (left instanceof ConstantExpression ? left : right));
    }

    @Override
    boolean isTrue() {
        return relation == null && left instanceof ConstantExpression && "TRUE".equals(((ConstantExpression) left).constant().value());
    }

    @Override
    public void convertToSAL(Specification s) throws SALException {
        left.convertToSAL(s);
        if (right != null) right.convertToSAL(s);
    }

    @Override
    public void outputInSAL() throws SALException {
        switch (relation == null ? TokenFor.TRUEVALUE : relation) {
        case TRUEVALUE : left.outputInSAL(); break;
        case NOTIN : Generator.outputWord("NOT");
        //$FALL-THROUGH$
        case IN : ((SetType) right.type()).context().outputCallInSAL("member", left, right); break;
        case SUBSETEQ : case SUBSET :
            ((SetType) right.type()).context().outputCallInSAL(relation == TokenFor.SUBSET ? "psubset" : "subset", left, right);
            break;
        default :
            left.outputInSAL();
            Generator.output(Generator.SALSymbolFor.valueOf(relation.name()));
            right.outputInSAL();
        }
    }
}
