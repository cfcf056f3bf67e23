package ralrelor;

import java.util.List;

/**
 * \forall x : T | P @ Q, or \exists, as FORALL (x : T) : P => Q, or EXISTS (x : T) : P AND Q.
 */
public class QuantifiedPredicate extends PredicateTree {

    private boolean universal;
    private List<TransientVariable> bound;
    private PredicateTree body;

    static PredicateTree parseUsing(Dictionary dictionary) throws ZException {
        QuantifiedPredicate q = new QuantifiedPredicate();
        q.universal = Parser.acceptedToken() == TokenFor.FORALL;
        q.bound = TransientVariable.parseDeclarationsUsing(dictionary);
        PredicateTree restriction = Parser.acceptedTokenWas(TokenFor.BAR) ? PredicateTree.parseUsing(dictionary) : null;
        Parser.accept(TokenFor.AT);
        q.body = PredicateTree.parseUsing(dictionary);
        TransientVariable.release(q.bound, dictionary);
        if (restriction != null)
            q.body = q.universal ? new LogicalPredicate(TokenFor.IMPLIES, restriction, q.body) : new AndPredicate(restriction, q.body);
        return q;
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
