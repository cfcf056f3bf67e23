package ralrelor;

/**
 * The SAL context funcompose{A, B, C;}: s \circ r, for r from A to B and s from B to C.
 */
public class FunComposeContext extends RelComposeContext {

    FunComposeContext(Type... abc) { super(abc); }

    @Override
    void createContextFile(Exporter exporter) {
        export(exporter, "A, B, C : TYPE;",
            "compose (s : [[B, C] -> BOOLEAN], r : [[A, B] -> BOOLEAN]) : [[A, C] -> BOOLEAN] ="
                + " LAMBDA (p : [A, C]) : EXISTS (b : B) : r((p.1, b)) AND s((b, p.2));");
    }
}
