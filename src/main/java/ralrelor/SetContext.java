package ralrelor;

/**
 * The SAL context set{T;} of sets as functions to BOOLEAN.
 */
public class SetContext extends Context {

    private Type element;

    SetContext(Type element) { this.element = element; }

    @Override
    void outputStartOfCallInSAL() throws SALException { outputStartOfCallWith(element); }

    @Override
    void createContextFile(Exporter exporter) {
        export(exporter, "T : TYPE;",
            "Set : TYPE = [T -> BOOLEAN];");
    }
}
