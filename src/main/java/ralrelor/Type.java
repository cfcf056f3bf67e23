package ralrelor;

/**
 * A Z type, with its SAL version: named types are declared in the SAL context and
 * referred to by name, others are written out where they are used.
 */
public abstract class Type extends SyntacticElement {

    /**
     * Parse a type starting at the current token
     * @return the type
     * @throws ZException if it is not a type
     */
    public static Type parseDeclarationUsing(Dictionary dictionary) throws ZException {
        return parseDeclarationStartingWithSimpleTypeUsing(parseSimpleTypeUsing(dictionary), dictionary);
    }

    private static Type parseSimpleTypeUsing(Dictionary dictionary) throws ZException {
        dictionary.checkNextWord();
        switch (Parser.nextToken()) {
        case NAT : Parser.acceptToken(); return NumberType.NATURAL;
        case NAT1 : Parser.acceptToken(); return NumberType.NATURAL1;
        case NUM : Parser.acceptToken(); return NumberType.INTEGER;
        case SOMENUMBER : case CONSTANTNAME :
            return NumberType.parseSubrangeAfterFirstConstantUsing(Constant.parseUsing(dictionary), dictionary);
        case TYPENAME : return (Type) dictionary.entryForAcceptedWord();
        case POWER : Parser.acceptToken(); return new SetType(parseSimpleTypeUsing(dictionary));
        case SEQ : Parser.acceptToken(); return new SequenceType(parseSimpleTypeUsing(dictionary));
        case LEFTBRACKET :
            Parser.acceptToken();
            Type t = parseDeclarationUsing(dictionary);
            Parser.accept(TokenFor.RIGHTBRACKET);
            return t;
        default :
            Parser.reportAnErrorIf(Parser.nextTokenIs(TokenFor.NEWWORD), "This type has not been declared");
            Parser.nextTokenMustBe(TokenFor.TYPENAME);
            return null;
        }
    }

    /**
     * Parse the rest of a type that starts with <code>t</code>
     */
    public static Type parseDeclarationStartingWithSimpleTypeUsing(Type t, Dictionary dictionary) throws ZException {
        if (!Parser.nextTokenIsOneOf(TokenFor.REL, TokenFor.PFUN, TokenFor.FUN)) return t;
        TokenFor arrow = Parser.acceptedToken();
        Type range = parseDeclarationUsing(dictionary);
        return arrow == TokenFor.REL ? new RelationType(t, range) : new FunctionType(t, range, arrow == TokenFor.FUN);
    }

    /**
     * Parse the type called <code>name</code> unless it has been parsed already
     */
    public static void parseDeclarationOfNamedTypeUsing(String name, Dictionary dictionary) throws ZException {
        if (!dictionary.containsAReferenceTo(name)) dictionary.addEntry(name, parseDeclarationUsing(dictionary));
    }

    /** @return True if values of the two types can be compared */
    public boolean isCompatibleWith(Type t) { return t == this; }

    /** Make sure that <code>s</code> declares what this type needs */
    public void willBeUsedInSALVersionOf(Specification s) {
        if (identifier() != null) s.declarationsInSALMustInclude(this);
    }

    /** @return what a variable of this type must satisfy beyond its SAL type, or null */
    public PredicateTree checkOnVariable(Variable v) { return null; }

    /** @return a value of this type, or null */
    public Expression someValue() { return null; }

    public void mustHaveIdentifierInSAL() {
        if (identifier() == null) setIdentifier(ArtificialIdentifier.newLabel("TYPE"));
    }

    /** Output the name of the type, or what it stands for if it has no name */
    public void outputInSAL() throws SALException {
        if (identifier() == null) outputDefinitionAsSAL(); else outputIdentifierInSAL();
    }

    @Override
    public void outputDeclarationAsSAL() throws SALException {
        Generator.outputWord(identifier() + " : TYPE =");
        outputDefinitionAsSAL();
        Generator.output(Generator.SALSymbolFor.SEMICOLON);
        Generator.outputNewLineInSAL();
    }
}
