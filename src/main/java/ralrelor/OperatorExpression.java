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
        if (operands.length == 2) matchTypesOf(operands[0], operands[1]);
        Type a = operands.length > 0 ? operands[0].type() : null, b = operands.length > 1 ? operands[1].type() : null;
        if (operator == TokenFor.MAX && operands.length == 1) {
            Parser.reportAnEarlierErrorUnless(a instanceof SetType && ((SetType) a).element() instanceof NumberType,
                "Only a set of numbers has a maximum");
            Expression set = operands[0];
            return TransientVariable.resultOfType(((SetType) a).element(),
                max -> new ComparisonPredicate(new OperatorExpression(TokenFor.MAX, BooleanConstant.BOOLEAN, set, max), null, null));
        }
        OperatorExpression e = new OperatorExpression(operator, null, operands);
        e.type = e.typeOfResult(a, b);
        Parser.reportAnEarlierErrorIf(e.type == null, "The types here do not fit " + operator.inWords());
        return e;
    }

    private OperatorExpression(TokenFor operator, Type type, Expression... operands) {
        this.operator = operator;
        this.type = type;
        this.operands = operands;
    }

    static Expression emptySetOf(SetType t) { return new OperatorExpression(TokenFor.EMPTYSET, t); }

    /** If either is an empty set or sequence of no particular type then it takes the type of the other */
    static void matchTypesOf(Expression a, Expression b) {
        if (a instanceof OperatorExpression && a.type() instanceof SetType && ((SetType) a.type()).element() == null) ((OperatorExpression) a).type = b.type();
        if (b instanceof OperatorExpression && b.type() instanceof SetType && ((SetType) b.type()).element() == null) ((OperatorExpression) b).type = a.type();
    }

    /** @return the type of the result, or null if the operands do not fit */
    private Type typeOfResult(Type a, Type b) {
        switch (operator) {
        case PLUS : case MINUS : return a instanceof NumberType && b instanceof NumberType ? NumberType.INTEGER : null;
        case EMPTYSET : return SetType.ofAnything();
        case SETOPEN : return operands.length == 1 || b.isCompatibleWith(new SetType(a)) ? new SetType(a) : null;
        case CUP : case CAP : case SETMINUS : return a instanceof SetType && a.isCompatibleWith(b) ? a : null;
        case HASH :
            return a instanceof SetType && ((SetType) a).element() instanceof ScalarType ? NumberType.NATURAL : null;
        default : return null;
        }
    }

    @Override
    Type type() { return type; }

    @Override
    public void convertToSAL(Specification s) throws SALException {
        for (Expression e : operands) e.convertToSAL(s);
        if (operator != TokenFor.HASH) return;
        s.declarationsInSALMustInclude(((SetType) operands[0].type()).element());
        s.needsACounterFor((SetType) operands[0].type());
    }

    private void outputOperandInSAL(int i) throws SALException {
        boolean bracketed = operands[i] instanceof OperatorExpression;
        if (bracketed) Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
        operands[i].outputInSAL();
        if (bracketed) Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    }

    @Override
    void outputInSAL() throws SALException {
        Context context = type instanceof SetType ? ((SetType) type).context() : null;
        switch (operator) {
        case EMPTYSET : context.outputCallInSAL("empty"); break;
        case SETOPEN : context.outputCallInSAL(operands.length == 1 ? "singleton" : "insert", operands); break;
        case CUP : context.outputCallInSAL("union", operands); break;
        case CAP : context.outputCallInSAL("intersection", operands); break;
        case SETMINUS : context.outputCallInSAL("difference", operands); break;
        case HASH :
            Generator.outputWord(CountContext.nameFor((SetType) operands[0].type()));
            Generator.SALSymbolFor.ROUNDBRACKETS.outputOpeningWithNoSpaceBefore();
            operands[0].outputInSAL();
            Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
            break;
        case MAX :
            new SetMaxContext((NumberType) ((SetType) operands[0].type()).element()).outputCallInSAL("isMax", operands);
            break;
        default :
            outputOperandInSAL(0);
            Generator.output(Generator.SALSymbolFor.valueOf(operator.name()));
            outputOperandInSAL(1);
        }
    }
}
