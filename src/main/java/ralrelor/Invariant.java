package ralrelor;

import java.util.List;

/**
 * What must hold in every state: declared in the SAL module as a LOCAL BOOLEAN,
 * defined in its DEFINITION section and tested after each operation.
 */
public class Invariant extends Schema {

    Invariant() { setIdentifier(ArtificialIdentifier.whichIs("invariant")); }

    void predicateNowIncludes(PredicateList p) { predicate().nowIncludes(p); }

    boolean hasTest() { return !hasNoPredicate(); }

    void renameAs(String name) { setIdentifier(name); }

    /** Output the test of the invariant on the next state, or on this one while primes are suppressed */
    void outputTestInSAL() throws SALException {
        if (hasTest()) Generator.outputWord(identifier() + (Generator.surpressingPrimes() ? "" : "'"));
    }

    void outputVariableDeclarationInSAL() throws SALException {
        if (!hasTest()) return;
        Generator.increaseMarginOnSALOutput();
        Generator.outputLineAsSAL("LOCAL " + identifier() + " : BOOLEAN");
        Generator.decreaseMarginOnSALOutput();
    }

    /**
     * Output the DEFINITION section with the invariants of the state schemas
     */
    static void outputDefinition(List<StateSchema> stateSchemas) throws SALException {
        Generator.increaseMarginOnSALOutput();
        Generator.outputLineAsSAL("DEFINITION");
        Generator.increaseMarginOnSALOutput();
        for (StateSchema s : stateSchemas) {
            if (!s.invariant().hasTest()) continue;
            Generator.SALSymbolFor.SEMICOLON.outputAsLineBreakIfNecessary();
            s.invariant().outputAsSAL();
        }
        Generator.outputNewLineInSAL();
        Generator.decreaseMarginOnSALOutput();
        Generator.decreaseMarginOnSALOutput();
    }

    /** Output invariant = its predicate */
    @Override
    public void outputAsSAL() throws SALException {
        outputIdentifierInSAL();
        Generator.output(Generator.SALSymbolFor.EQUALS);
        outputPredicateAsSAL();
    }
}
