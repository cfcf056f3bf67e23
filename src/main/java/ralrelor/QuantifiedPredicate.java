/*
 * Parses a quantifier, its bound variables, an optional restriction and a body, folding the
 * restriction into the body. Conversion handles the bound variables before the body, and output
 * writes the SAL quantifier, the declarations, a colon and the body.
 */
package ralrelor;

import java.util.List;

/**
 * \forall x : T | P @ Q, or \exists, as FORALL (x : T) : P => Q, or EXISTS (x : T) : P AND Q.
 */
public class QuantifiedPredicate extends PredicateTree {

    private boolean universal;
    private List<TransientVariable> bound;
    private PredicateTree body;

    QuantifiedPredicate(boolean universal, List<TransientVariable> bound, PredicateTree body) {
        this.universal = universal;
        this.bound = bound;
        this.body = body;
    }

    static PredicateTree parseUsing(Dictionary dictionary) throws ZException {
        boolean universal = Parser.acceptedToken() == TokenFor.FORALL;
        List<TransientVariable> bound = TransientVariable.parseDeclarationsUsing(dictionary);
        PredicateTree restriction = Parser.acceptedTokenWas(TokenFor.BAR) ? PredicateTree.parseUsing(dictionary) : null;
        Parser.accept(TokenFor.AT);
        PredicateTree body = PredicateTree.parseUsing(dictionary);
        // Released only after both predicates are parsed, so the bound names resolve in the
        // restriction and the body.
        TransientVariable.release(bound, dictionary);
        if (restriction != null)
            body = universal ? new LogicalPredicate(TokenFor.IMPLIES, restriction, body) : new AndPredicate(restriction, body);
        return new QuantifiedPredicate(universal, bound, body);
    }

    @Override
    int strength() { return 0; }

    @Override
    public void convertToSAL(Specification s) throws SALException {
        for (TransientVariable v : bound) v.convertToSAL(s);
        body.convertToSAL(s);
    }

    @Override
    public void outputInSAL() throws SALException {
        Generator.outputWord(universal ? "FORALL" : "EXISTS");
        TransientVariable.outputDeclarationsInSAL(bound);
        Generator.output(Generator.SALSymbolFor.COLON);
        body.outputInSAL();
    }
}
