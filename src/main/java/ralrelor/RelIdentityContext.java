package ralrelor;

/**
 * The SAL context relidentity{T;}: \id T as a relation.
 */
public class RelIdentityContext extends RelationContext {

    RelIdentityContext(Type t) { super(t); }

    @Override
    void createContextFile(Exporter exporter) {
        export(exporter, "T : TYPE;", "id : [[T, T] -> BOOLEAN] = LAMBDA (p : [T, T]) : p.1 = p.2;");
    }
}
