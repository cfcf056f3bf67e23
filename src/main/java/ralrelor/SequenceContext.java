package ralrelor;

import java.util.List;

/**
 * The SAL context sequence{T; N} of sequences of at most N members as sets of pairs
 * (index, member). What may not exist, such as the head of an empty sequence or a
 * concatenation longer than N, is given by a test of a result.
 */
public class SequenceContext extends Context {

    private Type element;

    SequenceContext(Type element) { this.element = element; }

    @Override
    void outputStartOfCallInSAL() throws SALException {
        outputStartOfCallWith(List.of(String.valueOf(NumberType.NATURAL.highest())), element);
    }

    @Override
    void createContextFile(Exporter exporter) {
        String next = "(FORALL (i, j : [1..N], x : T) : j = i + 1 => ";
        export(exporter, "T : TYPE; N : NATURAL",
            "Seq : TYPE = [[[1..N], T] -> BOOLEAN];",
            "isSequence (s : Seq) : BOOLEAN = (FORALL (i : [1..N], x, y : T) : s((i, x)) AND s((i, y)) => x = y)"
                + " AND (FORALL (i, j : [1..N]) : j = i + 1 AND (EXISTS (y : T) : s((j, y))) => (EXISTS (y : T) : s((i, y))));",
            "hasLength (s : Seq, n : [0..N]) : BOOLEAN = FORALL (i : [1..N]) : (EXISTS (x : T) : s((i, x))) = (i <= n);",
            "isHead (s : Seq, x : T) : BOOLEAN = s((1, x));",
            "isLast (s : Seq, x : T) : BOOLEAN = EXISTS (n : [1..N]) : hasLength(s, n) AND s((n, x));",
            "isTail (s, r : Seq) : BOOLEAN = (EXISTS (x : T) : s((1, x))) AND " + next + "(r((i, x)) = s((j, x))))"
                + " AND (FORALL (x : T) : NOT r((N, x)));",
            "isFront (s, r : Seq) : BOOLEAN = (EXISTS (x : T) : s((1, x))) AND "
                + next + "(r((i, x)) = (s((i, x)) AND (EXISTS (y : T) : s((j, y))))))"
                + " AND (FORALL (x : T) : NOT r((N, x)));",
            "isCat (s, t, r : Seq) : BOOLEAN = EXISTS (n, m : [0..N]) : hasLength(s, n) AND hasLength(t, m) AND n + m <= N"
                + " AND (FORALL (i : [1..N], x : T) : i <= n => (r((i, x)) = s((i, x))))"
                + " AND (FORALL (i, k : [1..N], x : T) : i = n + k => (r((i, x)) = t((k, x))));");
    }
}
