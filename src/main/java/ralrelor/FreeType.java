package ralrelor;

import java.util.HashSet;

/**
 * A free type, MODE ::= on | off, declared in SAL as MODE : TYPE = {on, off}.
 */
public class FreeType extends GivenType {

    /**
     * Parse the members of the free type called <code>name</code> after the ::=
     */
    static void parseDeclarationUsing(String name, Dictionary dictionary) throws ZException {
        Parser.accept(TokenFor.FREEDEF);
        FreeType t = new FreeType();
        dictionary.addEntry(name, t);
        do {
            dictionary.checkNextWord();
            Parser.nextTokenMustBe(TokenFor.NEWWORD);
            t.hasMemberCalledUsing(Parser.acceptedWord(), dictionary);
        } while (Parser.acceptedTokenWas(TokenFor.BAR));
    }

    /**
     * @return the first of two free types if they have the same members, else null
     */
    static Type combinationOf(SyntacticElement a, SyntacticElement c) {
        return new HashSet<String>(((FreeType) a).values()).equals(new HashSet<String>(((FreeType) c).values()))
            ? (Type) a : null;
    }
}
