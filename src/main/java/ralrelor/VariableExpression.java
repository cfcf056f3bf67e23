/*
 * Wraps a variable as an expression; its type and SAL output are looked up on the variable each
 * time, so they follow any later change to it.
 */
package ralrelor;

/**
 * A variable used in an expression.
 */
public class VariableExpression extends Expression {

    private Variable variable;

    static VariableExpression of(Variable v) {
        VariableExpression e = new VariableExpression();
        e.variable = v;
        return e;
    }

    Variable variable() { return variable; }

    @Override
    Type type() { return variable.type(); }

    @Override
    void outputInSAL() throws SALException { variable.outputIdentifierInSAL(); }
}
