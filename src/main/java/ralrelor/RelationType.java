package ralrelor;

/**
 * D \rel R, a set of pairs: relation{D, R;}!Rel in SAL.
 */
public class RelationType extends SetType {

    RelationType(Type domain, Type range) { super(new TupleType(domain, range)); }

    Type domain() { return ((TupleType) element()).first; }

    Type range() { return ((TupleType) element()).second; }

    /** @return the context that deals with relations of this type */
    Context relationContext() { return new RelationContext(domain(), range()); }

    @Override
    public void outputDefinitionAsSAL() throws SALException { relationContext().outputCallInSAL("Rel"); }
}
