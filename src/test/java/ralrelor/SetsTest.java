/*
 * Checks that Z sets become calls into the SAL set context, that cardinality goes through a count
 * context sized by the element type, and that \max goes through setmax. BOOK declares a given type
 * and a four-valued free type, each with a power-set state variable. The operation helper adds an
 * Op schema and returns its guard, or null when the translation is refused. The dialog text and
 * the context files left in the folder are checked as well.
 */
package ralrelor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sets, their cardinality and maximum, through the set, count and setmax contexts. */
public class SetsTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    WindowDriver window = new WindowDriver();

    /**
     * MODE has four values, so counting a set of MODE needs a count context for four values.
     */
    static final String BOOK = "\\begin{zed} [NAME] \\\\ MODE ::= on | off | idle | gone \\end{zed}\n"
        + "\\begin{schema}{Book} known : \\power NAME \\\\ modes : \\power MODE \\end{schema}\n"
        + "\\begin{schema}{Init} Book' \\where known' = \\emptyset \\end{schema}\n";

    String operation(String declarations, String predicate) throws Exception {
        return window.guardOfOp(folder.newFile(), BOOK + "\\begin{schema}{Op} \\Delta Book " + declarations + " \\where "
            + predicate + " \\end{schema}");
    }

    @Test
    public void translatesASpecificationWithSets() throws Exception {
        // Removes the function birthday and every use of it from the sample by exact text
        // replacements, so that only set operations remain. A replacement whose text is not found
        // leaves the sample unchanged.
        String birthday = WindowDriver.sample("birthday.zed").replace(" \\\\\nbirthday : NAME \\pfun DATE", "")
            .replace("known = \\dom birthday", "known \\subseteq known").replace("date! = birthday(name?)", "date! = date!")
            .replace("birthday' = birthday \\cup \\{name? \\mapsto date?\\}", "known' = known \\cup \\{name?\\}")
            .replace("\\land birthday(n) = today?", "");
        String sal = WindowDriver.spaced(window.translate(folder.newFile("birthday.zed"), birthday));
        assertTrue(window.shows("Successful translation"));
        // With the default cardinality 3, NAME has the three values NAME_1 to NAME_3, so
        // count_NAME is defined with count3.
        for (String part : new String[] {"count_NAME (x", "NATURAL = count3 {NAME; NAME_1, NAME_2, NAME_3} ! size(x",
                "LOCAL known : set {NAME;} ! Set", "OUTPUT cards_ : set {NAME;} ! Set", "known = set {NAME;} ! empty",
                "NOT set {NAME;} ! member(name?, known)", "set {NAME;} ! union(known, set {NAME;} ! singleton(name?))",
                "cards_' = {n : NAME | set {NAME;} ! member(n, known)}", "size_' = count_NAME(known)",
                "%% The contexts count3 and set were used"})
            assertTrue(part, sal.contains(part));
        String set = WindowDriver.read(folder.getRoot(), "set.sal");
        // The set context is generic in T, and a Set is a predicate on T.
        assertTrue(set.startsWith("set{T : TYPE;} : CONTEXT =\nBEGIN\n  Set : TYPE = [T -> BOOLEAN];\n"));
        assertTrue(set.contains("  union (a, b : Set) : Set = LAMBDA (x : T) : a(x) OR b(x);\n") && set.endsWith("END\n"));
        // count3 takes the type together with its three values.
        assertTrue(WindowDriver.read(folder.getRoot(), "count3.sal").startsWith("count3{T : TYPE; v1, v2, v3 : T} : CONTEXT ="));
    }

    @Test
    public void eachSetOperatorCallsItsDefinitionInTheSetContext() throws Exception {
        // \{n?, n?\} is built by inserting the earlier members into a singleton of the last one,
        // \subset becomes psubset, and \{\} becomes empty.
        assertEquals("known' = set {NAME;} ! difference(set {NAME;} ! intersection(known, known), set {NAME;} ! "
            + "insert(n?, set {NAME;} ! singleton(n?))) AND set {MODE;} ! psubset(modes, modes') AND modes' = set {MODE;} ! empty",
            operation("\\\\ n? : NAME", "known' = (known \\cap known) \\setminus \\{n?, n?\\} \\\\ modes \\subset modes' \\\\ modes' = \\{\\}"));
        String set = WindowDriver.read(folder.getRoot(), "set.sal");
        for (String defined : new String[] {"difference", "intersection", "insert", "singleton", "psubset", "empty", "union", "member"})
            assertTrue(defined, set.contains("  " + defined + " "));	// also those that this translation does not call
        // \notin becomes NOT member, and \emptyset becomes empty in the set context of NAME.
        assertEquals("NOT set {NAME;} ! member(n?, set {NAME;} ! empty)", operation("\\\\ n? : NAME", "n? \\notin \\emptyset"));
        // modes is a set of MODE and known is a set of NAME, so the equation is refused.
        assertNull(operation("", "modes' = known"));
        // 3 is not a MODE value, so the set literal is refused.
        assertNull(operation("", "modes' = \\{ on, 3 \\}"));
    }

    @Test
    public void countingASetUsesTheCountContextOfItsSize() throws Exception {
        // \# becomes a count_MODE function, defined in the module through count4 because MODE has
        // four values.
        assertEquals("count_MODE(modes) = 2", operation("", "\\# modes = 2"));
        assertTrue(window.sal.contains("count4 {MODE; on, off, idle, gone} ! size(x"));
        // size adds 1 for each value that is in s, so with on, off, idle and gone as v1 to v4, the
        // set {on, idle} gives 1 + 0 + 1 + 0 = 2.
        assertTrue(WindowDriver.read(folder.getRoot(), "count4.sal").contains(
            "size (s : [T -> BOOLEAN]) : NATURAL = (IF s(v1) THEN 1 ELSE 0 ENDIF) + (IF s(v2) THEN 1 ELSE 0 ENDIF)"
            + " + (IF s(v3) THEN 1 ELSE 0 ENDIF) + (IF s(v4) THEN 1 ELSE 0 ENDIF);"));
    }

    @Test
    public void theMaximumOfASetOfNumbersIsBoundByTheSetmaxContext() throws Exception {
        // s? has elements in 2..5, so setmax is given lo = 2 and hi = 5, and the maximum is bound
        // by a witness in [2..5] before it is compared with 3.
        assertEquals("(EXISTS (x1__ : [2..5]) : setmax {; 2, 5} ! isMax(s?, x1__) AND x1__ > 3)",
            operation("\\\\ s? : \\power (2 \\upto 5)", "\\max s? > 3"));
        assertTrue(WindowDriver.read(folder.getRoot(), "setmax.sal").contains("isMax (s : [[lo..hi] -> BOOLEAN], m : [lo..hi])"));
        // known holds NAME values, not numbers, so \max does not fit it.
        assertNull(operation("", "\\max known = 3"));
        assertEquals(" The types here do not fit \"\\max\"", WindowDriver.dialogs.get(0));
    }

    @Test
    public void anExistingContextFileIsNotWrittenAgain() throws Exception {
        // A set.sal already in the folder is kept as it is. The translation that uses the set
        // context must leave the text "mine" unchanged.
        File set = new File(folder.getRoot(), "set.sal");
        Files.write(set.toPath(), "mine".getBytes());
        operation("", "known' = known \\cup known");
        assertEquals("mine", WindowDriver.read(folder.getRoot(), "set.sal"));
    }
}
