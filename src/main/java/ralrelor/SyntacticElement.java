package ralrelor;

/**
 * Anything that the dictionary can name: schemas, types, constants, variables,
 * and the predicates and expressions built from them.
 */
public abstract class SyntacticElement {

    private String identifier = null;

    public String identifier() { return identifier; }

    public void setIdentifier(String s) { identifier = s; }

    public boolean identifierEndsInPrime() { return identifier != null && identifier.endsWith("'"); }

    public boolean hasArtificialIdentifier() { return ArtificialIdentifier.isOne(identifier); }

    /** Output the identifier, leaving out its prime while primes are suppressed */
    public void outputIdentifierInSAL() throws SALException {
        Generator.outputWord(Generator.surpressingPrimes() ? identifier.replace("'", "") : identifier);
    }

    /** Prepare for the output, adding to <code>s</code> whatever declarations this needs */
    public void convertToSAL(Specification s) throws SALException {}

    /** Output the declaration of this in the SAL context */
    public void outputDeclarationAsSAL() throws SALException {}

    /** Output what this stands for in SAL */
    public void outputDefinitionAsSAL() throws SALException {}
}
