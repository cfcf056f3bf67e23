package ralrelor;

import java.util.Objects;

/**
 * A constant: a number, a truth value or a member of a given or free type, which may be named.
 */
public abstract class Constant extends SyntacticElement {

    /** @return True if the current token could start a constant (or a range of them) */
    public static boolean isAboutToStart() {
        return Parser.nextTokenIsOneOf(TokenFor.SOMENUMBER, TokenFor.CONSTANTNAME, TokenFor.AWORD);
    }

    /**
     * Parse a number, a truth value or the name of a constant
     */
    public static Constant parseUsing(Dictionary dictionary) throws ZException {
        dictionary.checkNextWord();
        switch (Parser.nextToken()) {
        case SOMENUMBER :
            Constant c = new NumericConstant(Parser.nextNumber());
            Parser.acceptToken();
            return c;
        case CONSTANTNAME : return (Constant) dictionary.entryForAcceptedWord();
        case TRUEVALUE : case FALSEVALUE : return BooleanConstant.parse();
        default :
            Parser.nextTokenMustBeOneOf(TokenFor.SOMENUMBER, TokenFor.CONSTANTNAME);
            return null;
        }
    }

    private Type type;

    public Type type() { return type; }

    void setType(Type t) { type = t; }

    /** @return what the constant stands for, or null if that is not known */
    abstract Object value();

    void outputValueInSAL() throws SALException { Generator.outputWord(value().toString()); }

    /** Output the name of the constant, or its value if it has no name */
    void outputInSAL() throws SALException {
        if (identifier() == null) outputValueInSAL(); else outputIdentifierInSAL();
    }

    @Override
    public void outputDeclarationAsSAL() throws SALException {
        Generator.outputWord(identifier() + " :");
        type.outputInSAL();
        if (value() != null) {
            Generator.output(Generator.SALSymbolFor.EQUALS);
            outputValueInSAL();
        }
        Generator.output(Generator.SALSymbolFor.SEMICOLON);
        Generator.outputNewLineInSAL();
    }

    /** Constants are equal if they have the same name and value */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(identifier(), ((Constant) o).identifier())
            && Objects.equals(value(), ((Constant) o).value());
    }

    @Override
    public int hashCode() { return Objects.hashCode(value()); }
}
