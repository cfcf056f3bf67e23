package ralrelor;

/**
 * \seq T, a function from 1 .. N to T with no gaps: sequence{T; N}!Seq in SAL, where N is the
 * upper limit of the numbers of the specification.
 */
public class SequenceType extends FunctionType {

    SequenceType(Type t) { super(NumberType.NATURAL1, t, false); }

    Context sequenceContext() { return new SequenceContext(range()); }

    @Override
    public PredicateTree checkOnVariable(Variable v) {
        return OperatorExpression.testOf(TokenFor.SEQ, VariableExpression.of(v));
    }

    @Override
    public void outputDefinitionAsSAL() throws SALException { sequenceContext().outputCallInSAL("Seq"); }
}
