package ralrelor;

/**
 * The SAL context relclosure{T;}: R \plus, the smallest transitive relation holding R, and R \star.
 */
public class RelClosureContext extends RelationContext {

    RelClosureContext(Type t) { super(t); }

    @Override
    void createContextFile(Exporter exporter) {
        String transitive = "(FORALL (q : Rel) : (FORALL (x, y, z : T) : (r((x, y)) => q((x, y)))"
            + " AND (q((x, y)) AND q((y, z)) => q((x, z)))) => q(p))";
        export(exporter, "T : TYPE;",
            "Rel : TYPE = [[T, T] -> BOOLEAN];",
            "plus (r : Rel) : Rel = LAMBDA (p : [T, T]) : " + transitive + ";",
            "star (r : Rel) : Rel = LAMBDA (p : [T, T]) : p.1 = p.2 OR " + transitive + ";");
    }
}
