package ralrelor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A variable of the specification, declared in the SAL module as INPUT, OUTPUT or LOCAL.
 */
public abstract class Variable extends SyntacticElement {

    enum UsedFor {
        INPUT, OUTPUT, LOCAL;

        /** @return what a variable whose Z name ends in <code>suffix</code> is used for */
        static UsedFor sortWithSuffixInZed(char suffix) {
            return suffix == '?' ? INPUT : suffix == '!' ? OUTPUT : LOCAL;
        }
    }

    /** @return True if the current word could start the declaration of a variable */
    static boolean declarationIsAboutToStartUsing(Dictionary dictionary) {
        dictionary.checkNextWord();
        return Parser.nextTokenIsOneOf(TokenFor.NEWWORD, TokenFor.VARIABLE);
    }

    /**
     * Parse the names, which may have suffixes, up to and including the colon
     * @return the names
     */
    static Set<String> parseListOfNewOnesUsing(Dictionary dictionary) throws ZException {
        return parseListUsing(dictionary, true);
    }

    static Set<String> parseListOfNewOnesWithNoSuffixUsing(Dictionary dictionary) throws ZException {
        return parseListUsing(dictionary, false);
    }

    private static Set<String> parseListUsing(Dictionary dictionary, boolean withSuffix) throws ZException {
        Set<String> names = new LinkedHashSet<String>();
        do {
            dictionary.checkNextWord();
            Parser.nextTokenMustBe(TokenFor.NEWWORD);
            if (!withSuffix) Parser.nextWordCannotHaveASuffix();
            SyntacticElement old = dictionary.entryFor(Parser.nextWord());
            Parser.reportAnErrorUnless(old == null || withSuffix && old instanceof LocalVariable,
                "This name is already in use");
            names.add(Parser.acceptedWord());
        } while (Parser.acceptedTokenWas(TokenFor.COMMA));
        Parser.accept(TokenFor.COLON);
        return names;
    }

    private UsedFor sort = UsedFor.LOCAL;
    private Type type;
    private boolean inScope = true;

    public Type type() { return type; }

    public void setType(Type t) { type = t; }

    public boolean variableIs(UsedFor u) { return sort == u; }

    public void setSortOfVariableToBe(UsedFor u) { sort = u; }

    public void setAsInScope() { inScope = true; }

    public void setAsOutOfScope() { inScope = false; }

    boolean isInScope() { return inScope; }

    @Override
    public void convertToSAL(Specification s) throws SALException { type.willBeUsedInSALVersionOf(s); }

    /** Declare the variable in the module: a primed one is declared with its unprimed one */
    @Override
    public void outputDeclarationAsSAL() throws SALException {
        if (identifierEndsInPrime() && !variableIs(UsedFor.OUTPUT)) return;
        Generator.outputWord(sort + " " + identifier().replace("'", "") + " :");
        type.outputInSAL();
        Generator.outputNewLineInSAL();
    }

    /**
     * Output the choice of the next value of the variable from its type: x' IN {x1__ : T | check}
     */
    public void outputTypeTestInSAL() throws SALException {
        if (variableIs(UsedFor.INPUT)) return;
        Generator.SALSymbolFor.SEMICOLON.outputAsLineBreakIfNecessary();
        Generator.outputWord(identifierEndsInPrime() ? identifier() : identifier() + "'");
        Generator.outputWord("IN");
        TransientVariable x = new TransientVariable(type);
        x.outputSetInSAL(type.checkOnVariable(x));
    }
}
