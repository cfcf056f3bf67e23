package ralrelor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The SAL context count<N>{T; v1, ..., vN : T} whose size counts the members of a set
 * of a type with the N values v1, ..., vN.
 */
public class CountContext extends Context {

    List<String> values;
    private Type element;

    private CountContext(ScalarType element) {
        this.element = element;
        values = element.values();
    }

    /** @return the name of the function that counts a set of type <code>t</code> */
    static String nameFor(SetType t) { return "count_" + t.element().identifier(); }

    /**
     * Declare a function that counts the sets of each type in <code>counters</code>:
     * count_T (s : set{T;}!Set) : NATURAL = count<N>{T; v1, ..., vN}!size(s);
     */
    static void outputDeclarationsInSAL(Set<SetType> counters) throws SALException {
        if (counters == null) return;
        for (SetType t : counters) {
            TransientVariable s = new TransientVariable(t);
            Generator.outputWord(nameFor(t));
            TransientVariable.outputDeclarationsInSAL(List.of(s));
            Generator.outputWord(": NATURAL =");
            new CountContext((ScalarType) t.element()).outputCallInSAL("size", VariableExpression.of(s));
            Generator.output(Generator.SALSymbolFor.SEMICOLON);
            Generator.outputNewLineInSAL();
        }
    }

    @Override
    void outputStartOfCallInSAL() throws SALException { outputStartOfCallWith(values, element); }

    @Override
    void createContextFile(Exporter exporter) {
        List<String> parameters = new ArrayList<String>(), tests = new ArrayList<String>();
        for (int i = 1; i <= values.size(); i++) {
            parameters.add("v" + i);
            tests.add("(IF s(v" + i + ") THEN 1 ELSE 0 ENDIF)");
        }
        export(exporter, "T : TYPE; " + String.join(", ", parameters) + " : T",
            "size (s : [T -> BOOLEAN]) : NATURAL = " + String.join(" + ", tests) + ";");
    }
}
