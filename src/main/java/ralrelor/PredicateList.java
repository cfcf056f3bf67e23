package ralrelor;

import java.util.ArrayList;

/**
 * A list of predicates that all hold, as they are written on separate lines.
 */
public class PredicateList extends ArrayList<PredicateTree> {

    /**
     * Parse predicates, separated by line breaks, up to <code>terminator</code>
     */
    static PredicateList parseUptoUsing(TokenFor terminator, Dictionary dictionary) throws ZException {
        PredicateList list = new PredicateList();
        while (!Parser.nextTokenIs(terminator)) {
            list.nowIncludes(PredicateTree.parseUsing(dictionary));
            if (!Parser.acceptedTokenWas(TokenFor.LINEBREAK)) Parser.nextTokenMustBe(terminator);
        }
        return list;
    }

    /** @return the conjuncts of <code>p</code> as a list */
    static PredicateList from(PredicateTree p) {
        PredicateList list = new PredicateList();
        list.nowIncludes(p);
        return list;
    }

    static PredicateList singleton(PredicateTree p) {
        PredicateList list = new PredicateList();
        list.add(p);
        return list;
    }

    boolean isTrue() {
        for (PredicateTree p : this) if (!p.isTrue()) return false;
        return true;
    }

    /** Add the conjuncts of <code>p</code>, if there is one */
    void nowIncludes(PredicateTree p) {
        if (p instanceof AndPredicate) {
            nowIncludes(((AndPredicate) p).left);
            nowIncludes(((AndPredicate) p).right);
        } else if (p != null) add(p);
    }

    void nowIncludes(PredicateList list) { if (list != null) addAll(list); }

    PredicateTree toPredicateTree() {
        PredicateTree tree = null;
        for (PredicateTree p : this) tree = PredicateTree.both(tree, p);
        return tree;
    }

    /**
     * Leave out what is simply true and, when restricting globals, what fixes a global variable
     * @param name the schema the predicates come from
     * @return True if anything has changed
     */
    boolean simplified(String name, boolean restrictingGlobals) {
        return removeIf(p -> p.isTrue() || restrictingGlobals && p instanceof ComparisonPredicate
            && ((ComparisonPredicate) p).fixesAGlobal());
    }

    /** Add to <code>s</code> the declarations that the predicates need */
    void createEssentialDeclarations(Specification s) throws SALException {
        for (PredicateTree p : this) p.convertToSAL(s);
    }

    /** Output the predicates joined by AND, or nothing if they are only true */
    void outputInSAL() throws SALException {
        if (isTrue()) return;
        for (int i = 0; i < size(); i++) {
            AndPredicate.outputOperatorInSALIf(i > 0);
            get(i).outputInSALWithin(3);
        }
    }

    /** Output the predicates as the assignments of a SAL command */
    void outputInSALseparatedBySemicolons() throws SALException {
        for (PredicateTree p : this) {
            Generator.SALSymbolFor.SEMICOLON.outputAsLineBreakIfNecessary();
            p.outputInSAL();
        }
        if (!isEmpty()) Generator.outputNewLineInSAL();
    }
}
