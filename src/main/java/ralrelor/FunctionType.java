package ralrelor;

/**
 * D \pfun R or D \fun R, a relation that is a partial or total function: function{D, R;}!Fun in SAL,
 * tested by isPartial or isTotal.
 */
public class FunctionType extends RelationType {

    final boolean total;

    FunctionType(Type domain, Type range, boolean total) {
        super(domain, range);
        this.total = total;
    }

    Context functionContext() { return new FunctionContext(domain(), range()); }

    @Override
    public PredicateTree checkOnVariable(Variable v) {
        return OperatorExpression.testOf(total ? TokenFor.FUN : TokenFor.PFUN, VariableExpression.of(v));
    }

    @Override
    public void outputDefinitionAsSAL() throws SALException { functionContext().outputCallInSAL("Fun"); }
}
