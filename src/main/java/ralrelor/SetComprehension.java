/*
 * Represents a Z set comprehension over one bound variable. Parsing stores the variable and the
 * predicate, type() gives a set of the variable's type, and conversion prepares both before output
 * writes them as a SAL set.
 */
package ralrelor;

import java.util.List;

/**
 * \{ x : T | P \}, {x : T | P} in SAL.
 */
public class SetComprehension extends Expression {

    private TransientVariable x;
    private PredicateTree p;

    /**
     * Parse the rest of a set comprehension after x : T |
     */
    static Expression parseAfterDeclarationUsing(List<TransientVariable> bound, Dictionary dictionary) throws ZException {
        Parser.reportAVersionProblemIf(bound.size() > 1, "set comprehensions with more than one variable");
        SetComprehension e = new SetComprehension();
        e.x = bound.get(0);
        e.p = PredicateTree.parseUsing(dictionary);
        // The bound names leave the dictionary here, before the closing bracket, so they can be
        // used only inside the predicate.
        TransientVariable.release(bound, dictionary);
        Parser.accept(TokenFor.SETCLOSE);
        return e;
    }

    @Override
    Type type() { return new SetType(x.type()); }

    @Override
    public void convertToSAL(Specification s) throws SALException {
        x.convertToSAL(s);
        p.convertToSAL(s);
    }

    @Override
    void outputInSAL() throws SALException { x.outputSetInSAL(p); }
}
