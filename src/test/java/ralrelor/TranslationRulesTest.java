/*
 * Checks the ground rules of translation at several levels. The Lexer and Dictionary are driven
 * directly on small files to check tokens, suffixes and how words are classified. Then operations
 * built on STATE check how connectives and quantifiers are printed and which type mismatches are
 * refused. Whole translations check how inputs and outputs are shared or prefixed, how global
 * definitions are split into constants and module variables, and how number ranges are sized.
 */
package ralrelor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that the translation rests on: tokens, names, predicates, globals and limits. */
public class TranslationRulesTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    WindowDriver window = new WindowDriver();

    /**
     * x and y range over 0..4 and m is a two-valued MODE, so in these texts 4 is the largest
     * number.
     */
    static final String STATE = "\\begin{zed} [NAME] \\\\ MODE ::= on | off \\end{zed}\n"
        + "\\begin{schema}{S} x, y : 0 \\upto 4 \\\\ m : MODE \\end{schema}\n\\begin{schema}{Init} S' \\end{schema}\n";

    String translate(String zed) throws Exception { return window.translate(folder.newFile(), zed); }

    String operation(String declarations, String predicate) throws Exception {
        return window.guardOfOp(folder.newFile(), STATE + "\\begin{schema}{Op} \\Delta S " + declarations + " \\where "
            + predicate + " \\end{schema}");
    }

    @Test
    public void lexerReadsLaTeXIntoTokensWithSuffixes() throws Exception {
        File f = folder.newFile("t.zed");
        // The text mixes a subscripted schema name, suffixed names, \nat_1, a line break, a
        // comment running to the end of the line, \_ and ~ spacing, to cover each case in the
        // expected token list.
        Files.write(f.toPath(), "\\begin{schema}{Op_{1}} x? : \\nat_1 \\\\ % comment\n y' \\_z! \\where a~\\leq 12 \\end{schema}".getBytes());
        // The Lexer keeps its state in static methods, so opening the file sets the current token
        // that the loop reads.
        Lexer.openZedSourceFile(f);
        StringBuilder seen = new StringBuilder();
        while (Lexer.currentToken() != TokenFor.ENDOFFILE) {
            // A + after a token marks a word with a suffix, such as x?, y' or z!.
            seen.append(Lexer.currentToken()).append(Lexer.currentWordHasSuffix() ? "+ " : " ");
            // Accepting the token moves the Lexer on; without this call the loop would see the
            // same token forever.
            Lexer.currentTokenHasBeenAccepted();
        }
        // The comment produces no token, the ~ before \leq is skipped, and \_ is UNKNOWN while z!
        // is a separate suffixed word.
        assertEquals("BEGINSCHEMA LEFTCURLYBRACKET AWORD LEFTCURLYBRACKET SOMENUMBER RIGHTCURLYBRACKET RIGHTCURLYBRACKET "
            + "AWORD+ COLON NAT1 LINEBREAK AWORD+ UNKNOWN AWORD+ WHERE AWORD LE SOMENUMBER ENDSCHEMA ", seen.toString());
    }

    @Test
    public void dictionaryClassifiesWordsByWhatTheyName() throws Exception {
        File f = folder.newFile("t.zed");
        Files.write(f.toPath(), "v w S c T new".getBytes());
        Dictionary d = new Dictionary();
        // The cast to Type selects the constructor that takes a type, here with none given.
        StateVariable v = new StateVariable((Type) null), w = new StateVariable((Type) null);
        d.addEntry("v", v);
        d.addEntry("w", w);
        // Once w is out of scope it is read as a NEWWORD again, yet variables() still lists it.
        w.setAsOutOfScope();
        d.addEntry("S", new StateSchema());
        d.addEntry("c", NumericConstant.of(null));
        d.addEntry("T", new GivenType());
        Lexer.openZedSourceFile(f);
        // The expected tokens follow the words v w S c T new in order, and the undeclared word new
        // is a NEWWORD.
        for (TokenFor expected : new TokenFor[] {TokenFor.VARIABLE, TokenFor.NEWWORD, TokenFor.SCHEMANAME,
                TokenFor.CONSTANTNAME, TokenFor.TYPENAME, TokenFor.NEWWORD}) {
            // checkNextWord must run before currentToken so that the word is reclassified by what
            // the dictionary holds for it.
            d.checkNextWord();
            assertEquals(expected, Lexer.currentToken());
            Lexer.currentTokenHasBeenAccepted();
        }
        // variables() returns the variables in the order they were added.
        assertEquals("[v, w]", d.variables().stream().map(Variable::identifier).toList().toString());
    }

    @Test
    public void connectivesKeepTheirPrecedenceInSAL() throws Exception {
        // AND binds tighter than OR, so only the whole disjunction is bracketed.
        assertEquals("(x' = 1 OR x' = 2 AND m' = on)", operation("", "x' = 1 \\lor x' = 2 \\land m' = on"));
        assertEquals("(x' = 1 OR x' = 2) AND m' = on", operation("", "(x' = 1 \\lor x' = 2) \\land m' = on"));
        // \lnot applies to the whole equation after it, which SAL prints as NOT (m' = on).
        assertEquals("(x = 1 => x' = 2) AND NOT (m' = on)", operation("", "(x = 1 \\implies x' = 2) \\land \\lnot m' = on"));
        // Brackets are kept where subtraction would change meaning without them.
        assertEquals("x' - (y - 1) = (x + y) - 2", operation("", "x' - (y - 1) = (x + y) - 2"));
        assertEquals("(FORALL (n : [0..4]) : n < x => y' /= n)", operation("", "\\forall n : 0 \\upto 4 | n < x @ y' \\neq n"));
    }

    @Test
    public void typesOfBothSidesMustMatch() throws Exception {
        assertNull(operation("", "m' = 3"));
        assertEquals(" The types of the two sides of \"=\" do not match", WindowDriver.dialogs.get(0));
        assertNull(operation("", "m' + 1 = x"));
        assertEquals(" The types here do not fit \"+\"", WindowDriver.dialogs.get(1));
        // Comparing a number with a MODE value is refused as well.
        assertNull(operation("", "y' < on"));
    }

    @Test
    public void inputsAndOutputsAreSharedOrPrefixedByType() throws Exception {
        // Operations A and B both take n? of type \nat but return r! of different types. C has no
        // predicate, D has only true, and E is a \Xi operation.
        String sal = translate(STATE + "\\begin{schema}{A} \\Xi S \\\\ n? : \\nat \\\\ r! : MODE \\where r! = m \\end{schema}\n"
            + "\\begin{schema}{B} \\Xi S \\\\ n? : \\nat \\\\ r! : NAME \\where n? = x \\end{schema}\n"
            + "\\begin{schema}{preA} \\Xi S \\where x = 1 \\end{schema}\n\\begin{schema}{C} \\Delta S \\end{schema}\n"
            + "\\begin{schema}{D} \\Delta S \\where true \\end{schema}\n\\begin{schema}{E} \\Xi S \\where true \\end{schema}");
        // The "." in the pattern matches the ?, and a two-part split means a single INPUT
        // declaration shared by A and B. Its range [0..5] is one more than the largest number 4.
        assertEquals(2, sal.split("INPUT n. : \\[0..5\\]").length);
        assertFalse(sal.contains("A_n?"));
        // Outputs of different types are kept apart with the operation name as prefix, and the !
        // suffix becomes _.
        assertTrue(sal.contains("OUTPUT A_r_ : MODE"));
        assertTrue(sal.contains("OUTPUT B_r_ : NAME"));
        assertTrue(sal.contains("A_r_ = on AND B_r_ = NAME_1"));
        assertFalse(sal.contains("preA"));
        assertTrue(WindowDriver.spaced(sal).contains("C : TRUE -->"));	// no predicate, no invariant
        assertTrue(WindowDriver.spaced(sal).contains("D : TRUE -->"));	// a predicate that is only true is left out
        // \Xi S makes each state variable keep its value, such as x' = x.
        assertTrue(WindowDriver.spaced(sal).contains("E : x' = x AND"));
    }

    @Test
    public void globalsFixedToAValueBecomeConstantsAndTheRestModuleVariables() throws Exception {
        // k is fixed to 7, so it becomes a constant, while j and d are only constrained and become
        // module variables, with j > k placed in the invariant.
        String sal = translate("\\begin{axdef} k, j : \\nat \\\\ d : \\num \\where k = 7 \\\\ j > k \\end{axdef}\n" + STATE);
        // 7 is the largest number in the text, so \nat is sized as [0..8].
        assertTrue(sal.contains("k : [0..8] = 7;"));
        assertTrue(sal.contains("LOCAL j : [0..8]"));
        assertTrue(sal.contains("LOCAL d : [-1..8]"));
        assertTrue(sal.contains("invariant = j > k"));
    }

    @Test
    public void limitsAllowTheNumbersAndTheBiggestType() throws Exception {
        // With L == 5 the \nat range goes up to 6, one more than the largest number.
        assertTrue(translate("\\begin{zed} L == 5 \\end{zed}" + STATE.replace("0 \\upto 4", "\\nat")).contains("LOCAL x : [0..6]"));
        String bigType = STATE.replace("on | off", "a | b | c | d | e | f | g | h | i").replace("0 \\upto 4", "\\nat");
        // With nine MODE values and no larger number, the \nat range goes up to 9.
        assertTrue(translate(bigType).contains("LOCAL x : [0..9]"));
    }
}
