/*
 * Parses an initialisation schema, made of a dictionary entry, a state reference and a predicate,
 * and writes only that predicate in SAL, or nothing if it has none.
 */
package ralrelor;

class InitSchema extends Schema {
     static InitSchema parseDeclarationUsing(String called, TokenFor terminator, Dictionary dictionary) throws ZException {
        InitSchema initSchema = new InitSchema();
        dictionary.addEntry(called,initSchema);
        dictionary.checkNextWord();
        Parser.nextTokenMustBe(TokenFor.SCHEMANAME);
        StateSchema state = StateSchema.parseInvocationUsing(dictionary);
        // An optional line break after the state reference is consumed and ignored.
        if (Parser.acceptedTokenWas(TokenFor.LINEBREAK)) {}
        initSchema.parsePredicateUptoUsing(terminator,dictionary);
        state.makeVariablesOutOfScope();
        return initSchema;
    }
    
    @Override
    public void outputAsSAL() throws SALException {
        if (hasNoPredicate()) return;
        // else
        outputPredicateAsSAL();
    }
    
}
