package ralrelor;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable bound by a quantifier or a set comprehension, or made up by the translator
 * for one. It is in the dictionary only while it is bound.
 */
public class TransientVariable extends Variable {

    private static int counter = 0;
    private static List<TransientVariable> boundResults = new ArrayList<TransientVariable>();
    private PredicateTree definition;

    /** Start the made up names afresh */
    static void initialize() {
        counter = 0;
        boundResults.clear();
    }

    /**
     * SAL has no partial values, so a result that may not exist, such as a function applied
     * outside its domain, is a new variable x that the predicate being parsed binds as
     * EXISTS (x : T) : definition(x) AND predicate
     * @return the variable standing for the result
     */
    static VariableExpression resultOfType(Type t, java.util.function.Function<Expression, PredicateTree> definition) {
        TransientVariable x = new TransientVariable(t);
        x.definition = definition.apply(VariableExpression.of(x));
        boundResults.add(x);
        return VariableExpression.of(x);
    }

    /** @return the number of results waiting to be bound */
    static int resultsWaiting() { return boundResults.size(); }

    /** @return <code>p</code> binding the results that have been waiting since there were <code>before</code> */
    static PredicateTree bindResultsIn(PredicateTree p, int before) {
        while (boundResults.size() > before) {
            TransientVariable x = boundResults.remove(boundResults.size() - 1);
            p = new QuantifiedPredicate(false, List.of(x), new AndPredicate(x.definition, p));
        }
        return p;
    }

    /** A made up variable of type <code>t</code> */
    TransientVariable(Type t) {
        setType(t);
        setIdentifier(ArtificialIdentifier.whichIs("x" + ++counter + "__"));
    }

    private TransientVariable() {}

    /**
     * Parse declarations x, y : T; z : U and bind the names until they are released
     */
    static List<TransientVariable> parseDeclarationsUsing(Dictionary dictionary) throws ZException {
        List<TransientVariable> bound = new ArrayList<TransientVariable>();
        do {
            List<TransientVariable> these = new ArrayList<TransientVariable>();
            for (String name : parseListOfNewOnesWithNoSuffixUsing(dictionary)) {
                TransientVariable v = new TransientVariable();
                dictionary.addEntry(name, v);
                these.add(v);
            }
            Type t = Type.parseDeclarationUsing(dictionary);
            for (TransientVariable v : these) v.setType(t);
            bound.addAll(these);
        } while (Parser.acceptedTokenWas(TokenFor.SEMICOLON));
        return bound;
    }

    static void release(List<TransientVariable> bound, Dictionary dictionary) {
        for (TransientVariable v : bound) dictionary.removeEntryFor(v.identifier());
    }

    /** Output (x : T, y : U) */
    static void outputDeclarationsInSAL(List<TransientVariable> bound) throws SALException {
        Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
        for (TransientVariable v : bound) {
            if (v != bound.get(0)) Generator.output(Generator.SALSymbolFor.COMMA);
            v.outputIdentifierInSAL();
            Generator.output(Generator.SALSymbolFor.COLON);
            v.type().outputInSAL();
        }
        Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    }

    /** Output the set {x : T | p} of the values of this that satisfy <code>p</code> (TRUE if null) */
    void outputSetInSAL(PredicateTree p) throws SALException {
        Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
        outputIdentifierInSAL();
        Generator.output(Generator.SALSymbolFor.COLON);
        type().outputInSAL();
        Generator.output(Generator.SALSymbolFor.BAR);
        if (p == null) Generator.outputWord("TRUE"); else p.outputInSAL();
        Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
    }
}
