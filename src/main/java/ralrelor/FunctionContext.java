/*
 * Exports the SAL context of functions held as relations from a domain D to a range R.
 */
package ralrelor;

/**
 * The SAL context function{D, R;} of functions as relations.
 */
public class FunctionContext extends RelationContext {

    FunctionContext(Type domain, Type range) { super(domain, range); }

    @Override
    void createContextFile(Exporter exporter) {
        // isPartial allows each x at most one image; isTotal also demands an image for every x in
        // D.
        export(exporter, "D, R : TYPE;",
            "Fun : TYPE = [[D, R] -> BOOLEAN];",
            "isPartial (f : Fun) : BOOLEAN = FORALL (x : D, y, z : R) : f((x, y)) AND f((x, z)) => y = z;",
            "isTotal (f : Fun) : BOOLEAN = (FORALL (x : D, y, z : R) : f((x, y)) AND f((x, z)) => y = z)"
                + " AND (FORALL (x : D) : EXISTS (y : R) : f((x, y)));",
            "applies (f : Fun, x : D, y : R) : BOOLEAN = f((x, y));");
    }
}
