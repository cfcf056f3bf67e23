package ralrelor;

/**
 * The precondition preX of a known schema X, which the translation leaves out.
 */
public class PreSchema extends Schema {

    /**
     * Skip the schema up to <code>terminator</code>
     */
    static PreSchema skipDeclarationUsing(String name, TokenFor terminator, Dictionary dictionary) throws ZException {
        PreSchema p = new PreSchema();
        dictionary.addEntry(name, p);
        Parser.ignoreCommentaryUpto(terminator, TokenFor.ENDOFFILE);
        return p;
    }

    @Override
    public void outputAsSAL() {}
}
