package ralrelor;

/**
 * The SAL context relcompose{A, B, C;}: r \comp s, for r from A to B and s from B to C.
 */
public class RelComposeContext extends RelationContext {

    RelComposeContext(Type... abc) { super(abc); }

    @Override
    void createContextFile(Exporter exporter) {
        export(exporter, "A, B, C : TYPE;",
            "compose (r : [[A, B] -> BOOLEAN], s : [[B, C] -> BOOLEAN]) : [[A, C] -> BOOLEAN] ="
                + " LAMBDA (p : [A, C]) : EXISTS (b : B) : r((p.1, b)) AND s((b, p.2));");
    }
}
