package ralrelor;

/**
 * \power T, set{T;}!Set in SAL: a function from T to BOOLEAN.
 */
public class SetType extends Type {

    private Type element;

    SetType(Type element) { this.element = element; }

    Type element() { return element; }

    /** @return the context that deals with sets of this type */
    Context context() { return new SetContext(element); }

    /** The type of the empty set, which takes the type of whatever it is compared or combined with */
    static SetType ofAnything() { return new SetType(null); }

    @Override
    public boolean isCompatibleWith(Type t) {
        return t instanceof SetType && (element == null || ((SetType) t).element == null || element.isCompatibleWith(((SetType) t).element));
    }

    @Override
    public Expression someValue() { return OperatorExpression.emptySetOf(this); }

    @Override
    public void willBeUsedInSALVersionOf(Specification s) {
        element.willBeUsedInSALVersionOf(s);
        super.willBeUsedInSALVersionOf(s);
    }

    @Override
    public void outputDefinitionAsSAL() throws SALException { context().outputCallInSAL("Set"); }

    /** Sets of the same type need only one counter */
    @Override
    public boolean equals(Object o) { return o instanceof SetType && ((SetType) o).element == element; }

    @Override
    public int hashCode() { return element.hashCode(); }
}
