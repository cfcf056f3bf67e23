package ralrelor;

/**
 * The SAL context relation{D, R;} of relations as sets of pairs, and the base of the
 * other contexts about relations, which are called with the types they are given.
 */
public class RelationContext extends Context {

    private Type[] parameters;

    RelationContext(Type... parameters) { this.parameters = parameters; }

    @Override
    void outputStartOfCallInSAL() throws SALException { outputStartOfCallWith(null, parameters); }

    @Override
    void createContextFile(Exporter exporter) {
        export(exporter, "D, R : TYPE;",
            "Rel : TYPE = [[D, R] -> BOOLEAN];",
            "dom (r : Rel) : [D -> BOOLEAN] = LAMBDA (x : D) : EXISTS (y : R) : r((x, y));",
            "ran (r : Rel) : [R -> BOOLEAN] = LAMBDA (y : R) : EXISTS (x : D) : r((x, y));",
            "dres (s : [D -> BOOLEAN], r : Rel) : Rel = LAMBDA (p : [D, R]) : s(p.1) AND r(p);",
            "rres (r : Rel, s : [R -> BOOLEAN]) : Rel = LAMBDA (p : [D, R]) : r(p) AND s(p.2);",
            "ndres (s : [D -> BOOLEAN], r : Rel) : Rel = LAMBDA (p : [D, R]) : NOT s(p.1) AND r(p);",
            "nrres (r : Rel, s : [R -> BOOLEAN]) : Rel = LAMBDA (p : [D, R]) : r(p) AND NOT s(p.2);",
            "image (r : Rel, s : [D -> BOOLEAN]) : [R -> BOOLEAN] = LAMBDA (y : R) : EXISTS (x : D) : s(x) AND r((x, y));",
            "inverse (r : Rel) : [[R, D] -> BOOLEAN] = LAMBDA (p : [R, D]) : r((p.2, p.1));",
            "override (r, q : Rel) : Rel = LAMBDA (p : [D, R]) : q(p) OR r(p) AND NOT (EXISTS (y : R) : q((p.1, y)));");
    }
}
