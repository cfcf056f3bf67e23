package ralrelor;

import java.util.List;

/**
 * The SAL context setmax{; lo, hi : INTEGER} whose isMax(s, m) holds when m is the
 * maximum of the set s of numbers between lo and hi.
 */
public class SetMaxContext extends Context {

    private NumberType element;

    SetMaxContext(NumberType element) { this.element = element; }

    @Override
    void outputStartOfCallInSAL() throws SALException {
        outputStartOfCallWith(List.of(String.valueOf(element.lowest()), String.valueOf(element.highest())));
    }

    @Override
    void createContextFile(Exporter exporter) {
        export(exporter, "; lo, hi : INTEGER",
            "isMax (s : [[lo..hi] -> BOOLEAN], m : [lo..hi]) : BOOLEAN = s(m) AND (FORALL (x : [lo..hi]) : s(x) => x <= m);");
    }
}
