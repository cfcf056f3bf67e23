package ralrelor;

import java.util.Set;

/**
 * A variable declared in an axdef block. One that its predicates fix to a constant
 * becomes a constant of the SAL context, the others are variables of the module.
 */
public class GlobalVariable extends Variable {

    private ConstantExpression value = null;

    /**
     * Parse the declarations of an axdef block
     */
    static void parseDeclarationsUsing(Dictionary dictionary) throws ZException {
        if (!declarationIsAboutToStartUsing(dictionary)) return;
        do {
            Set<String> names = parseListOfNewOnesWithNoSuffixUsing(dictionary);
            Type type = Type.parseDeclarationUsing(dictionary);
            for (String name : names) {
                GlobalVariable g = type instanceof NumberType ? new NumericGlobalVariable() : new GlobalVariable();
                g.setType(type);
                dictionary.addEntry(name, g);
            }
        } while (Parser.acceptedTokenWas(TokenFor.LINEBREAK) || Parser.acceptedTokenWas(TokenFor.SEMICOLON));
    }

    /**
     * Fix the variable to <code>e</code> if it is not fixed already
     * @return True if it has been fixed
     */
    boolean isFixedTo(ConstantExpression e) {
        if (value != null || !e.type().isCompatibleWith(type())) return false;
        value = e;
        return true;
    }

    /**
     * Replace a fixed variable by a constant of the same name
     */
    void transformToConstantIfPossibleUsing(Dictionary dictionary) {
        if (value == null) return;
        dictionary.variables().remove(this);
        Constant c = new Constant() {
            @Override Object value() { return value; }
            @Override void outputValueInSAL() throws SALException { value.outputInSAL(); }
        };
        c.setType(type());
        c.setIdentifier(identifier());
        dictionary.addDeclaration(c);
    }

    /** @return what the variable must satisfy in the invariant, or null */
    PredicateTree restrictions() { return value != null ? null : type().checkOnVariable(this); }
}
