/*
 * Builds an operation schema from Z and writes it as a SAL guarded command. Parsing registers the
 * schema, reads declarations (state inclusions, with Ξ marking the state unchanged, and new local
 * variables) and then the predicate. Output writes the name, then a guard joining the predicate,
 * the frame condition and the state invariant with AND, then -->, then type tests on the state and
 * local variables, then [].
 */
package ralrelor;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

class OperationSchema extends Schema {
    /**
     * Builds a schema from a state and predicate without parsing; a null predicate leaves it with
     * none.
     */
    public static OperationSchema newOneCalled(String name,
            StateSchema state, PredicateList predicate) {
        OperationSchema o = new OperationSchema(state,predicate);
        o.setIdentifier(name);
        return o;
    }

    public static OperationSchema parseDeclarationUsing(StateSchema state,
            String schemaCalled, TokenFor terminator, Dictionary dictionary) throws ZException {
        OperationSchema newOne = new OperationSchema(state);
        dictionary.addEntry(schemaCalled,newOne);
        Set<LocalVariable> localVariables = new HashSet<LocalVariable>();
                /* recorded so that they can be put out of scope after parsing
                 */
        if (!Parser.nextTokenIs(schemaSeparatorFor(terminator))) {
            do {
                dictionary.checkNextWord();
                switch (Parser.nextToken()) {
                    // Ξ records that the state is unchanged, then falls through to read the state
                    // reference as Δ does; the parsed state is discarded and the one passed in is
                    // kept.
                    case XI:
                        newOne.setXi();
                    case DELTA:
                    case SCHEMANAME:
                        StateSchema.parseInvocationUsing(dictionary);
                        break;
                    case NEWWORD:
                    case VARIABLE:
                        Set<String> names= Variable.parseListOfNewOnesUsing(dictionary);
                        Set<LocalVariable> variables= LocalVariable.newOnesCalled(
                                schemaCalled, names, Type.parseDeclarationUsing(dictionary), dictionary);
                        newOne.variables.addAll(variables); // will need them later to turn to sal
                        localVariables.addAll(variables); // will need them later to reverse
                        break;
                    default:
                        Parser.nextTokenMustBeOneOf(TokenFor.DELTA, TokenFor.XI, TokenFor.NEWWORD,
                                TokenFor.SCHEMANAME, schemaSeparatorFor(terminator),terminator);
                        break;
                }
                // Each declaration must end in a line break, semicolon, separator or terminator,
                // and only the first two continue the list.
                Parser.nextTokenMustBeOneOf(TokenFor.LINEBREAK,TokenFor.SEMICOLON,
                        schemaSeparatorFor(terminator),terminator);
            } while (Parser.acceptedTokenWas(TokenFor.LINEBREAK)
                  || Parser.acceptedTokenWas(TokenFor.SEMICOLON));
        }
        newOne.parsePredicateUptoUsing(terminator,dictionary);
        state.makeVariablesOutOfScope();
        // Each local declared here is taken out of scope once the predicate is parsed, like the
        // state's variables above.
        for (LocalVariable v : localVariables) v.setAsOutOfScope();
        return newOne;
    }
    
     public static OperationSchema parseIdentifierUsing(Dictionary dictionary) throws ZException {
        Schema o = parseSchemaNameUsing(dictionary);
        Parser.reportAnErrorUnless(o instanceof OperationSchema,
                "Only an operation schema can be used here");
        // The name token is consumed only after the check passes.
        Parser.acceptToken();
        return (OperationSchema)o;
    }
    
    private StateSchema stateSchema = null;
    public final void setState(StateSchema s) { stateSchema = s; }
    private boolean xi = false;
    private void setXi() { xi = true; }
    private Set<LocalVariable> variables = new LinkedHashSet<LocalVariable>();
    private void outputVariableTypeTestsInSAL() throws SALException {
        if (variables.isEmpty()) return;
        // else
        for (LocalVariable v : variables) v.outputTypeTestInSAL();
    }
    private OperationSchema(StateSchema s) { setState(s); }
    private OperationSchema(StateSchema s, PredicateList p) {
        setState(s);
        if (p != null) setPredicate(p);
    }
    
    @Override
    public void outputAsSAL() throws SALException {
        // The indentation steps over this method are +1, +1, +1, -1, +1, -1, -1, -1, so the margin
        // ends where it began.
        Generator.increaseMarginOnSALOutput();
        outputIdentifierInSAL();
        Generator.outputWord(":");
        Generator.outputNewLineInSAL();
        Generator.increaseMarginOnSALOutput();
        Generator.increaseMarginOnSALOutput();
        outputPredicateAsSAL();
        // With no predicate, no Ξ frame condition and no invariant test, the guard would be empty,
        // so TRUE is written as the whole guard.
        if (hasNoPredicate() && !(xi && stateSchema.hasVariables()) && !stateSchema.invariant().hasTest())
            Generator.outputWord("TRUE"); // a guard with nothing in it
        // AND follows the predicate only when more follows it. For example, a Ξ schema with state
        // variables, no predicate and an invariant test writes no TRUE and no AND here, then the
        // unchanged tests, AND, and the invariant.
        AndPredicate.outputOperatorInSALIf(!hasNoPredicate() &&
                (
                        (xi && stateSchema.hasVariables()) // generate frame condition
                        ||
                        stateSchema.invariant().hasTest()
                )
        );
        // Only Ξ, not Δ, adds the unchanged tests on the state variables.
        if (xi && stateSchema.hasVariables()) {
            stateSchema.variableUnchangedTests().outputInSAL();
            AndPredicate.outputOperatorInSALIf(stateSchema.invariant().hasTest());
        }
        stateSchema.invariant().outputTestInSAL();
        Generator.outputNewLineInSAL();
        Generator.decreaseMarginOnSALOutput();
        Generator.outputWord("-->");
        Generator.outputNewLineInSAL();
        Generator.increaseMarginOnSALOutput();
        // type tests on the state variables and the local variables
        stateSchema.outputVariableTypeTestsInSAL();
        outputVariableTypeTestsInSAL();
        Generator.outputNewLineInSAL();
        Generator.decreaseMarginOnSALOutput();
        Generator.decreaseMarginOnSALOutput();
        Generator.outputWord("[]");
        Generator.outputNewLineInSAL();
        Generator.decreaseMarginOnSALOutput();
    }
    
}
