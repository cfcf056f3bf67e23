/*
 * Models the type of a pair. It compares types component by component, and writes the SAL tuple
 * type [A, B] from the types of its two components.
 */
package ralrelor;

/**
 * The type of a pair a \mapsto b, [A, B] in SAL.
 */
public class TupleType extends Type {

    final Type first, second;

    TupleType(Type first, Type second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isCompatibleWith(Type t) {
        // Both parts must match in order, so a pair of number and set only fits another pair with
        // a number first and a set second.
        return t instanceof TupleType && first.isCompatibleWith(((TupleType) t).first) && second.isCompatibleWith(((TupleType) t).second);
    }

    @Override
    public void willBeUsedInSALVersionOf(Specification s) {
        // Each component asks for its own declarations; unlike Type's default, the tuple never
        // asks s to declare it by name.
        first.willBeUsedInSALVersionOf(s);
        second.willBeUsedInSALVersionOf(s);
    }

    @Override
    public void outputDefinitionAsSAL() throws SALException {
        Generator.SALSymbolFor.SQUAREBRACKETS.outputOpening();
        first.outputInSAL();
        Generator.output(Generator.SALSymbolFor.COMMA);
        second.outputInSAL();
        Generator.SALSymbolFor.SQUAREBRACKETS.outputClosing();
    }
}
