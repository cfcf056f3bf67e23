package ralrelor;

/**
 * The tokens of the Z source. Each is given by its LaTeX spelling, or by a description
 * (which has a space in it) for those read as words and numbers. Infix operators of
 * expressions carry their binding power.
 */
public enum TokenFor {
    BEGINZED("\\begin{zed}"), ENDZED("\\end{zed}"), BEGINAXDEF("\\begin{axdef}"), ENDAXDEF("\\end{axdef}"),
    BEGINSCHEMA("\\begin{schema}"), ENDSCHEMA("\\end{schema}"), BEGINDOCUMENT("\\begin{document}"),
    ENDDOCUMENT("\\end{document}"), BEGINCLASS("\\begin{class}"), ENDCLASS("\\end{class}"),
    ENDOFFILE("the end of the file"), UNKNOWN("something not recognised"),
    AWORD("a name"), NEWWORD("a new name"), VARIABLE("a variable"), SCHEMANAME("a schema name"),
    CONSTANTNAME("a constant"), TYPENAME("a type name"), SOMENUMBER("a number"),
    TRUEVALUE("true"), FALSEVALUE("false"),
    WHERE("\\where"), LINEBREAK("\\\\"), DELTA("\\Delta"), XI("\\Xi"),
    LEFTCURLYBRACKET("{"), RIGHTCURLYBRACKET("}"), OPENSQUARE("["), ENDSQUARE("]"),
    LEFTBRACKET("("), RIGHTBRACKET(")"), COMMA(","), SEMICOLON(";"), COLON(":"), BAR("|"), AT("@"),
    FREEDEF("::="), MEANS("=="),
    NAT("\\nat"), NAT1("\\nat_1"), NUM("\\num"), POWER("\\power"), SEQ("\\seq"), REL("\\rel"),
    PFUN("\\pfun"), FUN("\\fun"), UPTO("\\upto"),
    NOTIMPLEMENTED_REAL("\\real"), NOTIMPLEMENTED_GEN_SET("\\bigcup"),
    LAND("\\land"), LOR("\\lor"), LNOT("\\lnot"), IMPLIES("\\implies"), FORALL("\\forall"), EXISTS("\\exists"),
    EQUALS("="), NEQ("\\neq"), LT("<"), LE("\\leq"), GT(">"), GE("\\geq"),
    IN("\\in"), NOTIN("\\notin"), SUBSETEQ("\\subseteq"), SUBSET("\\subset"),
    MAPSTO("\\mapsto", 1), PLUS("+", 3), MINUS("-", 3), CUP("\\cup", 3), SETMINUS("\\setminus", 3),
    CAT("\\cat", 3), CAP("\\cap", 4), OPLUS("\\oplus", 5), COMP("\\comp", 5), CIRC("\\circ", 5),
    DRES("\\dres", 6), RRES("\\rres", 6), NDRES("\\ndres", 6), NRRES("\\nrres", 6),
    EMPTYSET("\\emptyset"), SETOPEN("\\{"), SETCLOSE("\\}"), LANGLE("\\langle"), RANGLE("\\rangle"),
    LIMG("\\limg"), RIMG("\\rimg"), INV("\\inv"), TRANSITIVECLOSURE("\\plus"), REFLEXIVECLOSURE("\\star"),
    HASH("\\#"), MAX("\\max"), DOM("\\dom"), RAN("\\ran"), ID("\\id"),
    HEAD("head"), TAIL("tail"), LAST("last"), FRONT("front");

    final String zed;
    final int priority;

    TokenFor(String zed) { this(zed, 0); }
    TokenFor(String zed, int priority) { this.zed = zed; this.priority = priority; }

    /** @return the token as it would be described in an error message */
    public String inWords() { return zed.contains(" ") ? zed : "\"" + zed + "\""; }
}
