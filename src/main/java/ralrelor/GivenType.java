package ralrelor;

import java.util.ArrayList;
import java.util.List;

/**
 * A given type, [NAME], declared in SAL as NAME : TYPE = {NAME_1, ..., NAME_n}, where
 * its named constants take the first members.
 */
public class GivenType extends ScalarType {

    static int DEFAULT_LENGTH = UserInterface.DEFAULT_LENGTH_OF_GIVENS;

    private List<GivenConstant> members = new ArrayList<GivenConstant>();
    private int named = 0;	// the members before this have names of their own

    public GivenType() {}

    private GivenType(int length) {
        for (int i = 0; i < length; i++) members.add(GivenConstant.newOneOfType(this));
        noteSize(length);
    }

    /**
     * Parse [A, B, ...] and enter each as a given type
     */
    static void parseDeclarationsUsing(Dictionary dictionary) throws ZException {
        Parser.accept(TokenFor.OPENSQUARE);
        do {
            dictionary.checkNextWord();
            Parser.nextTokenMustBe(TokenFor.NEWWORD);
            dictionary.addEntry(Parser.acceptedWord(), new GivenType(DEFAULT_LENGTH));
        } while (Parser.acceptedTokenWas(TokenFor.COMMA));
        Parser.accept(TokenFor.ENDSQUARE);
    }

    /**
     * @return whichever of two given types has all the members of the other, or null
     */
    static Type combinationOf(SyntacticElement a, SyntacticElement c) {
        List<String> valuesA = ((GivenType) a).values(), valuesC = ((GivenType) c).values();
        if (valuesA.containsAll(valuesC)) return (Type) a;
        return valuesC.containsAll(valuesA) ? (Type) c : null;
    }

    /** Types of the same name in two specifications are the same type */
    @Override
    public boolean isCompatibleWith(Type t) {
        return t == this || t != null && t.getClass() == getClass() && identifier() != null && identifier().equals(t.identifier());
    }

    @Override
    public boolean equals(Object o) { return o instanceof Type && isCompatibleWith((Type) o); }

    @Override
    public int hashCode() { return java.util.Objects.hashCode(identifier()); }

    @Override
    public void setIdentifier(String name) {
        super.setIdentifier(name);
        for (int i = named; i < members.size(); i++) members.get(i).setIdentifier(name + "_" + (i + 1));
    }

    /**
     * The next member is a constant called <code>name</code>
     */
    void hasMemberCalledUsing(String name, Dictionary dictionary) {
        if (named == members.size()) members.add(GivenConstant.newOneOfType(this));
        dictionary.addEntry(name, members.get(named++));
        noteSize(members.size());
    }

    void hasMember(GivenConstant c) {
        members.add(named++, c);
        noteSize(members.size());
    }

    GivenConstant memberCalled(String name) {
        for (GivenConstant c : members) if (name.equals(c.identifier())) return c;
        return null;
    }

    @Override
    List<String> values() {
        List<String> values = new ArrayList<String>();
        for (GivenConstant c : members) values.add(c.identifier());
        return values;
    }

    @Override
    public Expression someValue() { return ConstantExpression.of(members.get(0)); }

    @Override
    public void outputDefinitionAsSAL() throws SALException {
        Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
        for (GivenConstant c : members) {
            if (c != members.get(0)) Generator.output(Generator.SALSymbolFor.COMMA);
            c.outputIdentifierInSAL();
        }
        Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
    }
}
