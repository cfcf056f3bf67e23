/*
 * Builds typed expressions for Z operators and writes them in SAL. In of(), operands first get
 * matching types. An operator whose result may not exist (max of a number set, or a sequence
 * operation) then becomes a result variable constrained by a boolean test. Other operators become
 * an OperatorExpression typed by typeOfResult, and a null type is reported. Output writes unlisted
 * operators infix and the rest as calls of SAL contexts chosen from the result or first operand
 * type.
 */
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
        // Only binary applications get an empty set or identity retyped from the other side, and
        // this happens before any type is read below.
        if (operands.length == 2) matchTypesOf(operands[0], operands[1]);
        // Missing operands leave a or b null; typeOfResult relies on the single-operand SETOPEN
        // test short-circuiting before b is used.
        Type a = operands.length > 0 ? operands[0].type() : null, b = operands.length > 1 ? operands[1].type() : null;
        Type result = typeOfBoundResult(operator, a, b);
        if (result != null)	// the operator and the operands hold of the result
            return TransientVariable.resultOfType(result, x -> {
                // Appends the result variable as the last operand, so tail s with result r becomes
                // the test isTail(s, r) on the bound result.
                Expression[] withResult = java.util.Arrays.copyOf(operands, operands.length + 1);
                withResult[operands.length] = x;
                return testOf(operator, withResult);
            });
        // Built with no type first, since typeOfResult reads the operator and operand count from
        // the object.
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

    /** @return the operator applied to the operands with the result of type <code>t</code> */
    static Expression callOf(TokenFor operator, Type t, Expression... operands) { return new OperatorExpression(operator, t, operands); }

    /** @return the predicate that the test of a context, named by <code>operator</code>, holds of the operands */
    static PredicateTree testOf(TokenFor operator, Expression... operands) {
        // The boolean call stands alone as the comparison, with no operator or right side.
        return new ComparisonPredicate(callOf(operator, BooleanConstant.BOOLEAN, operands), null, null);
    }

    /** @return \id T, of type <code>t</code> (T \rel T) unless it is compared or combined with a function */
    static Expression identityOf(RelationType t) { return new OperatorExpression(TokenFor.ID, t); }

    /** @return f applied to x: a function may not be defined at x so the result is bound */
    static Expression applicationOf(Expression f, Expression x) throws ZException {
        // The cast needs f to have a function type; the domain check then reports an argument that
        // does not fit.
        FunctionType t = (FunctionType) f.type();
        Parser.reportAnEarlierErrorUnless(t.domain().isCompatibleWith(x.type()), "The argument does not fit the function");
        // The result is a bound variable y of the range type, tied to f and x by the test written
        // as applies(f, x, y).
        return TransientVariable.resultOfType(t.range(), y -> testOf(TokenFor.LEFTBRACKET, f, x, y));
    }

    /** The empty set and the identity take the type of whatever they are compared or combined with */
    static void matchTypesOf(Expression a, Expression b) {
        // Each side is tried with the other as target: an empty set compared with a set of
        // naturals takes that type, so its later empty call uses that set's context.
        for (Expression e : new Expression[] {a, b}) {
            Expression other = e == a ? b : a;
            if (e instanceof OperatorExpression && (((OperatorExpression) e).operator == TokenFor.EMPTYSET
                    || ((OperatorExpression) e).operator == TokenFor.ID) && e.type().isCompatibleWith(other.type()))
                ((OperatorExpression) e).type = other.type();
        }
    }

    /** @return the type of the result of an operator whose result may not exist, or null */
    private static Type typeOfBoundResult(TokenFor operator, Type a, Type b) {
        // Only max of a set of numbers and the listed sequence operations take the bound route; a
        // null return sends of() on to typeOfResult.
        if (operator == TokenFor.MAX && a instanceof SetType && ((SetType) a).element() instanceof NumberType) return ((SetType) a).element();
        if (!(a instanceof SequenceType)) return null;
        switch (operator) {
        case HEAD : case LAST : return ((SequenceType) a).range();
        case TAIL : case FRONT : return a;
        case HASH : return NumberType.NATURAL;
        case CAT : return a.isCompatibleWith(b) ? a : null;
        default : return null;
        }
    }

    /** @return the sequence of the items, a set of maplets 1 \mapsto a, 2 \mapsto b, ... */
    static Expression sequenceOf(java.util.List<Expression> items) throws ZException {
        // Reading the first item needs a non-empty list; its type fixes the member type that every
        // later item must fit.
        SequenceType t = new SequenceType(items.get(0).type());
        Expression display = null;
        // Built from the last item back, so [a, b] yields singleton((2, b)) first, then insert((1,
        // a), that set).
        for (int i = items.size(); i > 0; i--) {
            Parser.reportAnEarlierErrorUnless(t.range().isCompatibleWith(items.get(i - 1).type()), "The types here do not fit a sequence");
            Expression maplet = callOf(TokenFor.MAPSTO, t.element(), ConstantExpression.of(new NumericConstant(i)), items.get(i - 1));
            display = display == null ? callOf(TokenFor.SETOPEN, t, maplet) : callOf(TokenFor.SETOPEN, t, maplet, display);
        }
        return display;
    }

    /** @return the type of the result, or null if the operands do not fit */
    private Type typeOfResult(Type a, Type b) {
        switch (operator) {
        // Any two numbers give an integer, so a difference of naturals is typed as an integer.
        case PLUS : case MINUS : return a instanceof NumberType && b instanceof NumberType ? NumberType.INTEGER : null;
        case EMPTYSET : return SetType.ofAnything();
        // With two operands, as sequenceOf builds them, the second must be a set of the first's
        // type.
        case SETOPEN : return operands.length == 1 || b.isCompatibleWith(new SetType(a)) ? new SetType(a) : null;
        case CUP : case CAP : case SETMINUS : return a instanceof SetType && a.isCompatibleWith(b) ? a : null;
        case HASH :
            return a instanceof SetType && ((SetType) a).element() instanceof ScalarType ? NumberType.NATURAL : null;
        case MAPSTO : return new TupleType(a, b);
        default :
        }
        // From here the operator needs a relation on one side; the first operand is used when both
        // are relations.
        if (!(a instanceof RelationType || b instanceof RelationType)) return null;
        RelationType r = (RelationType) (a instanceof RelationType ? a : b);
        Type d = r.domain(), e = r.range();
        switch (operator) {
        case DOM : return new SetType(d);
        case RAN : return new SetType(e);
        case INV : return new RelationType(e, d);
        case TRANSITIVECLOSURE : case REFLEXIVECLOSURE : return d.isCompatibleWith(e) ? r : null;
        case DRES : case NDRES : return a.isCompatibleWith(new SetType(d)) ? r : null;
        case RRES : case NRRES : return b.isCompatibleWith(new SetType(e)) ? r : null;
        case LIMG : return b.isCompatibleWith(new SetType(d)) ? new SetType(e) : null;
        case OPLUS : return a.isCompatibleWith(b) ? r : null;
        case COMP : case CIRC :
            if (!(a instanceof RelationType && b instanceof RelationType)) return null;
            // Forward composition reads a then b, backward composition b then a: for r : A ↔ B and
            // s : B ↔ C, both r ⨾ s and s ∘ r get A ↔ C.
            RelationType first = (RelationType) (operator == TokenFor.COMP ? a : b), second = (RelationType) (operator == TokenFor.COMP ? b : a);
            return first.range().isCompatibleWith(second.domain()) ? new RelationType(first.domain(), second.range()) : null;
        default : return null;
        }
    }

    /** @return the types of a composition: A, B and C for a relation from A to B and one from B to C */
    private Type[] composedTypes() {
        // Takes A and B from the first relation in composition order and C from this expression's
        // result type, so the type must already be set.
        RelationType first = (RelationType) operands[operator == TokenFor.COMP ? 0 : 1].type();
        return new Type[] {first.domain(), first.range(), ((RelationType) type).range()};
    }

    @Override
    Type type() { return type; }

    @Override
    public void convertToSAL(Specification s) throws SALException {
        for (Expression e : operands) e.convertToSAL(s);
        // Only the size of a set, not of a sequence, needs its element type declared and a counter
        // for its set type.
        if (operator != TokenFor.HASH || operands[0].type() instanceof SequenceType) return;
        s.declarationsInSALMustInclude(((SetType) operands[0].type()).element());
        s.needsACounterFor((SetType) operands[0].type());
    }

    private void outputOperandInSAL(int i) throws SALException {
        // An operand that is itself an operator expression is bracketed whatever the precedence,
        // e.g. (a + b) - c.
        boolean bracketed = operands[i] instanceof OperatorExpression;
        if (bracketed) Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
        operands[i].outputInSAL();
        if (bracketed) Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    }

    @Override
    void outputInSAL() throws SALException {
        // Set results take their context from the result type, and relation operations from the
        // first operand's type; each stays null when it does not apply.
        Context context = type instanceof SetType ? ((SetType) type).context() : null;
        Type a = operands.length > 0 ? operands[0].type() : null;
        Context relation = a instanceof RelationType ? ((RelationType) a).relationContext() : null;
        switch (operator) {
        case MAPSTO :
            Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
            operands[0].outputInSAL();
            Generator.output(Generator.SALSymbolFor.COMMA);
            operands[1].outputInSAL();
            Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
            break;
        case DOM : relation.outputCallInSAL("dom", operands); break;
        case RAN : relation.outputCallInSAL("ran", operands); break;
        case INV : relation.outputCallInSAL("inverse", operands); break;
        case LIMG : relation.outputCallInSAL("image", operands); break;
        case OPLUS : relation.outputCallInSAL("override", operands); break;
        case RRES : relation.outputCallInSAL("rres", operands); break;
        case NRRES : relation.outputCallInSAL("nrres", operands); break;
        case DRES : case NDRES :
            ((RelationType) type).relationContext().outputCallInSAL(operator == TokenFor.DRES ? "dres" : "ndres", operands);
            break;
        case COMP : new RelComposeContext(composedTypes()).outputCallInSAL("compose", operands); break;
        case CIRC : new FunComposeContext(composedTypes()).outputCallInSAL("compose", operands); break;
        case ID :
            RelationType r = (RelationType) type;
            (r instanceof FunctionType ? new FunIdentityContext(r.domain()) : new RelIdentityContext(r.domain())).outputCallInSAL("id");
            break;
        case TRANSITIVECLOSURE : case REFLEXIVECLOSURE :
            new RelClosureContext(((RelationType) a).domain()).outputCallInSAL(operator == TokenFor.REFLEXIVECLOSURE ? "star" : "plus", operands);
            break;
        case PFUN : case FUN : ((FunctionType) a).functionContext().outputCallInSAL(operator == TokenFor.FUN ? "isTotal" : "isPartial", operands); break;
        case LEFTBRACKET : ((FunctionType) a).functionContext().outputCallInSAL("applies", operands); break;
        case EMPTYSET : context.outputCallInSAL("empty"); break;
        case SETOPEN : context.outputCallInSAL(operands.length == 1 ? "singleton" : "insert", operands); break;
        case CUP : context.outputCallInSAL("union", operands); break;
        case CAP : context.outputCallInSAL("intersection", operands); break;
        case SETMINUS : context.outputCallInSAL("difference", operands); break;
        case HASH :
            if (a instanceof SequenceType) {
                ((SequenceType) a).sequenceContext().outputCallInSAL("hasLength", operands);
                break;
            }
            // Set size is written as the counter named for the set type, applied to the bracketed
            // set with no space before the bracket.
            Generator.outputWord(CountContext.nameFor((SetType) operands[0].type()));
            Generator.SALSymbolFor.ROUNDBRACKETS.outputOpeningWithNoSpaceBefore();
            operands[0].outputInSAL();
            Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
            break;
        case MAX :
            new SetMaxContext((NumberType) ((SetType) operands[0].type()).element()).outputCallInSAL("isMax", operands);
            break;
        case HEAD : case LAST : case TAIL : case FRONT : case CAT : case SEQ :
            // The call name comes from the enum name: HEAD gives isHead and CAT gives isCat, while
            // SEQ is spelled isSequence.
            String name = operator.name().charAt(0) + operator.name().substring(1).toLowerCase();
            ((SequenceType) a).sequenceContext().outputCallInSAL(operator == TokenFor.SEQ ? "isSequence" : "is" + name, operands);
            break;
        default :
            outputOperandInSAL(0);
            // Looks up the SAL symbol by the enum's name; an operator with no such symbol makes
            // valueOf throw IllegalArgumentException.
            Generator.output(Generator.SALSymbolFor.valueOf(operator.name()));
            outputOperandInSAL(1);
        }
    }
}
