/*
 * Writes the SAL context that models sets of one element type as functions to BOOLEAN, with the
 * element type passed when the context is called.
 */
package ralrelor;

/**
 * The SAL context set{T;} of sets as functions to BOOLEAN.
 */
public class SetContext extends Context {

    private Type element;

    SetContext(Type element) { this.element = element; }

    @Override
    void outputStartOfCallInSAL() throws SALException { outputStartOfCallWith(null, element); }

    @Override
    void createContextFile(Exporter exporter) {
        // Each operation is defined pointwise: union of a and b holds for x when a(x) OR b(x).
        // psubset adds a /= b to subset, so no set is a proper subset of itself.
        export(exporter, "T : TYPE;",
            "Set : TYPE = [T -> BOOLEAN];",
            "empty : Set = LAMBDA (x : T) : FALSE;",
            "singleton (e : T) : Set = LAMBDA (x : T) : x = e;",
            "insert (e : T, s : Set) : Set = LAMBDA (x : T) : x = e OR s(x);",
            "union (a, b : Set) : Set = LAMBDA (x : T) : a(x) OR b(x);",
            "intersection (a, b : Set) : Set = LAMBDA (x : T) : a(x) AND b(x);",
            "difference (a, b : Set) : Set = LAMBDA (x : T) : a(x) AND NOT b(x);",
            "member (e : T, s : Set) : BOOLEAN = s(e);",
            "subset (a, b : Set) : BOOLEAN = FORALL (x : T) : a(x) => b(x);",
            "psubset (a, b : Set) : BOOLEAN = (FORALL (x : T) : a(x) => b(x)) AND a /= b;");
    }
}
