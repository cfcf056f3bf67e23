package ralrelor;

/**
 * true or false, TRUE or FALSE in SAL.
 */
public class BooleanConstant extends Constant {

    static final Type BOOLEAN = new FreeType();
    static { BOOLEAN.setIdentifier("BOOLEAN"); }

    private boolean truth;

    /** Parse true or false */
    static BooleanConstant parse() throws ZException {
        Parser.nextTokenMustBeOneOf(TokenFor.TRUEVALUE, TokenFor.FALSEVALUE);
        BooleanConstant c = new BooleanConstant();
        c.truth = Parser.acceptedToken() == TokenFor.TRUEVALUE;
        c.setType(BOOLEAN);
        return c;
    }

    @Override
    Object value() { return truth ? "TRUE" : "FALSE"; }
}
