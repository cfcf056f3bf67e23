/*
 * Checks that Z sequences become the SAL sequence context, which is parameterised by the element
 * type and a length bound and represents a sequence as a set of index and value pairs. head, last,
 * concatenation and indexing become context predicates that bind their result through an
 * existential witness. The operation helper builds a queue q of JOB with the inputs j? and i?, and
 * its expected texts use the bound 3; the queue sample uses 4.
 */
package ralrelor;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sequences, through the sequence context. */
public class SequencesTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    WindowDriver window = new WindowDriver();

    /**
     * Each call writes a fresh file holding only this small specification, and returns the Op
     * guard or null.
     */
    String operation(String predicate) throws Exception {
        return window.guardOfOp(folder.newFile(), "\\begin{zed} [JOB] \\end{zed}\n\\begin{schema}{Q} q : \\seq JOB \\end{schema}\n"
            + "\\begin{schema}{Init} Q' \\end{schema}\n\\begin{schema}{Op} \\Delta Q \\\\ j? : JOB \\\\ i? : \\nat \\where "
            + predicate + " \\end{schema}");
    }

    @Test
    public void translatesASpecificationWithSequences() throws Exception {
        String sal = WindowDriver.spaced(window.translate(folder.newFile("queue.zed"), WindowDriver.sample("queue.zed")));
        assertTrue(window.shows("Successful translation"));
        // The length of waiting is bound by a witness in [0..4], the possible lengths up to the
        // bound, before it is compared with MAXQ.
        for (String part : new String[] {"LOCAL waiting : sequence {JOB; 4} ! Seq", "LOCAL done : relation {JOB, JOB;} ! Rel",
                "invariant = (EXISTS (x1__ : [0..4]) : sequence {JOB; 4} ! hasLength(waiting, x1__) AND x1__ <= MAXQ)",
                "waiting = set {[[1..4], JOB];} ! empty", "Join : (EXISTS (x2__ : [0..4])",
                "sequence {JOB; 4} ! isCat(waiting, set {[[1..4], JOB];} ! singleton((1, j?)), x3__) AND waiting' = x3__)",
                "Serve : waiting /= set {[[1..4], JOB];} ! empty AND (EXISTS (x4__ : JOB) : sequence {JOB; 4} ! isHead(waiting, x4__) AND j_' = x4__)",
                "isTail(waiting, x5__) AND waiting' = x5__", "Chains : reach_' = relclosure {JOB;} ! plus(done)",
                "waiting' IN {x6__ : sequence {JOB; 4} ! Seq | sequence {JOB; 4} ! isSequence(x6__)}",
                "%% The contexts relation, relclosure, sequence and set were used"})
            assertTrue(part, sal.contains(part));
        String sequence = WindowDriver.read(folder.getRoot(), "sequence.sal");
        // A Seq is a predicate on pairs of an index in [1..N] and a value, so element i of s is
        // the value v that makes s((i, v)) true.
        assertTrue(sequence.startsWith("sequence{T : TYPE; N : NATURAL} : CONTEXT =\nBEGIN\n  Seq : TYPE = [[[1..N], T] -> BOOLEAN];"));
        assertTrue(sequence.contains("  hasLength (s : Seq, n : [0..N])"));
    }

    @Test
    public void theHeadOfASequenceIsItsFirstMember() throws Exception {
        // A literal with one member becomes singleton((1, j?)), because indices start at 1. Its
        // head and the last of q are each bound by a witness and then compared.
        assertEquals("(EXISTS (x1__ : JOB) : sequence {JOB; 3} ! isHead(set {[[1..3], JOB];} ! singleton((1, j?)), x1__)"
            + " AND (EXISTS (x2__ : JOB) : sequence {JOB; 3} ! isLast(q, x2__) AND x1__ = x2__))", operation("head \\langle j? \\rangle = last~q"));
        assertTrue(WindowDriver.read(folder.getRoot(), "sequence.sal").contains("isHead (s : Seq, x : T) : BOOLEAN = s((1, x));"));
    }

    @Test
    public void aConcatenationMustFitTheLimit() throws Exception {
        assertEquals("(EXISTS (x1__ : sequence {JOB; 3} ! Seq) : sequence {JOB; 3} ! isCat(q, set {[[1..3], JOB];} ! "
            + "insert((1, j?), set {[[1..3], JOB];} ! singleton((2, j?))), x1__) AND q' = x1__)", operation("q' = q \\cat \\langle j?, j? \\rangle"));
        // isCat requires n + m <= N, so with N = 3 a q of length 2 joined to the two-member
        // literal has no witness, and the predicate is false.
        assertTrue(WindowDriver.read(folder.getRoot(), "sequence.sal").contains(
            "isCat (s, t, r : Seq) : BOOLEAN = EXISTS (n, m : [0..N]) : hasLength(s, n) AND hasLength(t, m) AND n + m <= N AND "));
        // j? is a JOB, not a sequence, so it cannot be concatenated and the translation is
        // refused.
        assertNull(operation("q' = q \\cat j?"));
        // The members j? and i? have different types, so the literal is refused.
        assertNull(operation("q' = \\langle j?, i? \\rangle"));
    }

    @Test
    public void aSequenceIsAFunctionFromItsIndices() throws Exception {
        // Indexing uses the function context over [1..3] and JOB, and ran comes from the relation
        // context, because a sequence is treated as a function from its indices.
        assertEquals("(EXISTS (x1__ : JOB) : function {[1..3], JOB;} ! applies(q, i?, x1__) AND x1__ = j?) AND "
            + "relation {[1..3], JOB;} ! ran(q') = set {JOB;} ! singleton(j?)", operation("q(i?) = j? \\\\ \\ran q' = \\{j?\\}"));
    }
}
