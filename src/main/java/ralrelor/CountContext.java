package ralrelor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The SAL context count<N>{T; v1, ..., vN : T} that counts the members of a set of a type with N values.
 */
public class CountContext extends Context {

    List<String> values = new ArrayList<String>();

    static void outputDeclarationsInSAL(Set<SetType> counters) throws SALException {
        if (counters == null) return;
    }

    @Override
    void outputStartOfCallInSAL() throws SALException {}

    @Override
    void createContextFile(Exporter exporter) {}
}
