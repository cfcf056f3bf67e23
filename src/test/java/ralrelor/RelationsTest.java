/*
 * Checks how Z relations and functions become calls into the relation, function, composition,
 * identity and closure SAL contexts. GRAPH declares two given types and a state with one variable
 * of each arrow kind. The operation helper adds an Op schema with extra declarations and a
 * predicate, and returns the guard that window.guardOfOp extracts, or null when the translation is
 * refused. Bound names such as x1__ and x2__ are numbered in the order they are introduced within
 * one translation.
 */
package ralrelor;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Relations and functions, through the relation, function, composition, identity and closure contexts. */
public class RelationsTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    WindowDriver window = new WindowDriver();

    /**
     * r is a relation on A, f is a total function from A to B, g is a partial function from B to
     * A, and k is a partial function on A, so k can be compared with the identity on A.
     */
    static final String GRAPH = "\\begin{zed} [A, B] \\end{zed}\n"
        + "\\begin{schema}{G} r : A \\rel A \\\\ f : A \\fun B \\\\ g : B \\pfun A \\\\ k : A \\pfun A \\end{schema}\n"
        + "\\begin{schema}{Init} G' \\end{schema}\n";

    /**
     * folder.newFile() creates a new file on each call, so several operations in one test do not
     * overwrite one another.
     */
    String operation(String declarations, String predicate) throws Exception {
        return window.guardOfOp(folder.newFile(), GRAPH + "\\begin{schema}{Op} \\Delta G " + declarations + " \\where "
            + predicate + " \\end{schema}");
    }

    @Test
    public void translatesASpecificationWithFunctions() throws Exception {
        String sal = WindowDriver.spaced(window.translate(folder.newFile("birthday.zed"), WindowDriver.sample("birthday.zed")));
        assertTrue(window.shows("Successful translation"));
        for (String part : new String[] {"LOCAL birthday : function {NAME, DATE;} ! Fun",
                "invariant = known = relation {NAME, DATE;} ! dom(birthday)",
                "birthday' = set {[NAME, DATE];} ! union(birthday, set {[NAME, DATE];} ! singleton((name?, date?)))",
                "(EXISTS (x1__ : DATE) : function {NAME, DATE;} ! applies(birthday, name?, x1__) AND date_' = x1__)",
                "cards_' = {n : NAME | set {NAME;} ! member(n, known) AND (EXISTS (x2__ : DATE) : function {NAME, DATE;} ! applies(birthday, n, x2__) AND x2__ = today?)}",
                "birthday' IN {x5__ : function {NAME, DATE;} ! Fun | function {NAME, DATE;} ! isPartial(x5__)}",
                "%% The contexts count3, function, relation and set were used"})
            assertTrue(part, sal.contains(part));
        // The context files are written into the same folder as the translation.
        assertTrue(WindowDriver.read(folder.getRoot(), "function.sal").contains("applies (f : Fun, x : D, y : R) : BOOLEAN = f((x, y));"));
        assertTrue(WindowDriver.read(folder.getRoot(), "relation.sal").contains("dom (r : Rel) : [D -> BOOLEAN]"));
    }

    @Test
    public void applicationIsBoundSoThatItIsFalseOutsideTheDomain() throws Exception {
        // In f(g~b?) the inner application is bound first as x1__ and then fed to f as x2__. Each
        // EXISTS has no witness when its argument is outside the domain, so the whole predicate is
        // false there.
        assertEquals("(EXISTS (x1__ : A) : function {B, A;} ! applies(g, b?, x1__) AND"
            + " (EXISTS (x2__ : B) : function {A, B;} ! applies(f, x1__, x2__) AND x2__ = b?))", operation("\\\\ b? : B", "f(g~b?) = b?"));
        // f takes an A, but b? is a B, so the translation is refused with the dialog checked
        // below.
        assertNull(operation("\\\\ b? : B", "f(b?) = b?"));
        assertEquals(" The argument does not fit the function", WindowDriver.dialogs.get(0));
    }

    @Test
    public void functionsAreTestedForBeingPartialOrTotal() throws Exception {
        // The input h? is a partial function. Inputs get no IN choice of a next value, so its
        // isPartial check is placed in the invariant, as the assertion on window.sal shows.
        operation("\\\\ h? : A \\pfun A", "h? = h?");
        assertTrue(window.sal.contains("f' IN {x2__ : function {A, B;} ! Fun | function {A, B;} ! isTotal(x2__)}"));
        assertTrue(window.sal.contains("g' IN {x3__ : function {B, A;} ! Fun | function {B, A;} ! isPartial(x3__)}"));
        assertTrue(window.sal.contains("invariant = function {A, A;} ! isPartial(h?)"));
        String function = WindowDriver.read(folder.getRoot(), "function.sal");
        // isTotal holds when f is single-valued and every x in D has an image.
        assertTrue(function.contains("isTotal (f : Fun) : BOOLEAN = (FORALL (x : D, y, z : R) : f((x, y)) AND f((x, z)) => y = z)"
            + " AND (FORALL (x : D) : EXISTS (y : R) : f((x, y)));"));
    }

    @Test
    public void compositionIdentityAndClosureUseTheirContexts() throws Exception {
        // The relational \comp keeps its left-to-right order in compose(g, f), while \circ
        // reverses it in compose(f, g). \id A becomes relidentity beside the relation r and
        // funidentity beside the function k.
        assertEquals("relcompose {B, A, B;} ! compose(g, f) = funcompose {B, A, B;} ! compose(f, g) AND "
            + "relation {A, A;} ! inverse(r) = relidentity {A;} ! id AND funidentity {A;} ! id = k",
            operation("", "g \\comp f = f \\circ g \\\\ r \\inv = \\id A \\\\ \\id A = k"));
        // Composing f with itself is refused because the range of f is B and its domain is A.
        assertNull(operation("", "f \\comp f = r"));
        // \plus and \star use relclosure, and \oplus becomes override in the relation context.
        assertEquals("relclosure {A;} ! plus(r) = relation {A, A;} ! override(relclosure {A;} ! star(r), r)",
            operation("", "r \\plus = r \\star \\oplus r"));
        assertTrue(WindowDriver.read(folder.getRoot(), "relclosure.sal").contains("plus (r : Rel) : Rel = LAMBDA (p : [T, T]) : "
            + "(FORALL (q : Rel) : (FORALL (x, y, z : T) : (r((x, y)) => q((x, y))) AND (q((x, y)) AND q((y, z)) => q((x, z)))) => q(p));"));
        // The closure is refused for f, whose domain and range types differ.
        assertNull(operation("", "f \\plus = f"));
    }
}
