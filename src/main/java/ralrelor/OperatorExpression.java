package ralrelor;

/**
 * An operator applied to expressions: arithmetic in SAL, the rest through the SAL contexts.
 */
public class OperatorExpression extends Expression {

    private TokenFor operator;
    private Expression[] operands;
    private Type type;

    /**
     * @return the operator applied to the operands
     * @throws ZException if their types do not fit the operator
     */
    static Expression of(TokenFor operator, Expression... operands) throws ZException {
        OperatorExpression e = new OperatorExpression();
        e.operator = operator;
        e.operands = operands;
        e.type = e.typeOfResult(operands[0].type(), operands.length > 1 ? operands[1].type() : null);
        Parser.reportAnEarlierErrorIf(e.type == null, "The types here do not fit " + operator.inWords());
        return e;
    }

    /** @return the type of the result, or null if the operands do not fit */
    private Type typeOfResult(Type a, Type b) {
        switch (operator) {
        case PLUS : case MINUS : return a instanceof NumberType && b instanceof NumberType ? NumberType.INTEGER : null;
        default : return null;
        }
    }

    @Override
    Type type() { return type; }

    @Override
    public void convertToSAL(Specification s) throws SALException {
        for (Expression e : operands) e.convertToSAL(s);
    }

    private void outputOperandInSAL(int i) throws SALException {
        boolean bracketed = operands[i] instanceof OperatorExpression;
        if (bracketed) Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
        operands[i].outputInSAL();
        if (bracketed) Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    }

    @Override
    void outputInSAL() throws SALException {
        switch (operator) {
        default :
            outputOperandInSAL(0);
            Generator.output(Generator.SALSymbolFor.valueOf(operator.name()));
            outputOperandInSAL(1);
        }
    }
}
