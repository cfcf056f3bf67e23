/*
 * Wraps a constant so it can stand in an expression, taking its type from that constant and
 * writing the constant's own SAL form.
 */
package ralrelor;

/**
 * A constant used in an expression.
 */
public class ConstantExpression extends Expression {

    private Constant constant;

    static ConstantExpression of(Constant c) {
        ConstantExpression e = new ConstantExpression();
        e.constant = c;
        return e;
    }

    Constant constant() { return constant; }

    @Override
    Type type() { return constant.type(); }

    @Override
    void outputInSAL() throws SALException { constant.outputInSAL(); }
}
