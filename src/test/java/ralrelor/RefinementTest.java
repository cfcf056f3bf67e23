/*
 * Drives the Refine job of the window from start to finish and checks the SAL files or error
 * dialogs it leaves behind. Each test calls refine, which clicks Refine, writes the abstract,
 * concrete and retrieve texts into the temporary folder, picks them in that order and reads back
 * rapp_and_corr.sal. The tests expect null from refine when the job stops before writing that
 * file. WindowDriver.dialogs gathers messages across calls within one test, so a second failing
 * refine is checked at index 1.
 */
package ralrelor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Refinement: the abstract and concrete specifications and the retrieve relation, picked in turn. */
public class RefinementTest {

    /**
     * A new temporary folder for each test keeps one test's .zed and .sal files from being read by
     * another.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    WindowDriver window = new WindowDriver();

    /**
     * The concrete state C has a counter in 0..1 and a SWITCH, and Press flips the counter with 1
     * - count (0 gives 1, 1 gives 0). Tests change it by string replacement, for example renaming
     * Press or the SWITCH values.
     */
    static final String CONCRETE = "\\begin{zed} SWITCH ::= up | down \\end{zed}\n"
        + "\\begin{schema}{C} count : 0 \\upto 1 \\\\ s : SWITCH \\end{schema}\n"
        + "\\begin{schema}{InitC} C' \\where count' = 0 \\end{schema}\n"
        + "\\begin{schema}{Press} \\Delta C \\\\ n? : \\nat \\where count' = 1 - count \\end{schema}\n";

    /** Refine with the three texts, and return app_and_corr.sal with single spaces, or null */
    String refine(String abstractZed, String concreteZed, String retrieveZed) throws Exception {
        // Refine must be clicked first, because the three picks in the loop answer the choosers it
        // opens.
        window.click("Refine");
        // The order of the pairs is the order of picking: abstract, then concrete, then retrieve.
        for (String[] file : new String[][] {{"a.zed", abstractZed}, {"c.zed", concreteZed}, {"r.zed", retrieveZed}}) {
            File f = new File(folder.getRoot(), file[0]);
            Files.write(f.toPath(), file[1].getBytes());
            window.pick(f);
        }
        // Only the root of the folder is read, so the result file must be written next to the
        // picked files.
        return WindowDriver.spaced(WindowDriver.read(folder.getRoot(), "rapp_and_corr.sal"));
    }

    @Test
    public void writesApplicabilityAndCorrectnessAndTheInitialisation() throws Exception {
        // Uses the tank, vessel and tankretrieve samples, so the fragments below name their
        // variables and events.
        String sal = refine(WindowDriver.sample("tank.zed"), WindowDriver.sample("vessel.zed"), WindowDriver.sample("tankretrieve.zed"));
        assertTrue(window.shows("Refinement files created successfully"));
        assertTrue(window.shows("rinit.sal and rapp_and_corr.sal created"));
        // Fragments are matched against the spaced text, so line breaks in the SAL do not matter,
        // and the assertion message names any fragment that is missing.
        for (String part : new String[] {"rapp_and_corr : CONTEXT = BEGIN", "LEVEL : TYPE = [0..3];",
                "EVENT : TYPE = {Fill, Drain, Pour, Empty, Choose};", "LOCAL level : LEVEL LOCAL amount? : [0..1] OUTPUT was_ : LEVEL",
                "LOCAL high : [0..1] OUTPUT gone_ : [0..2] LOCAL ev : EVENT", "LOCAL retrieve : BOOLEAN", "retrieve = level = low + high",
                "INITIALIZATION [ invariantA AND invariantC AND retrieve --> ]",
                "Drain : level > 0 AND level' = level - 1 AND was_' = level AND ev' = Drain AND invariantA' --> level' IN {", "ev' IN {x",
                "Empty : gone_' = low + high AND", "ELSE --> ev' = Choose ]"})
            assertTrue(part, sal.contains(part));
        // The initialisation is written to its own file, rinit.sal, which declares the abstract
        // and concrete variables together.
        String init = WindowDriver.spaced(WindowDriver.read(folder.getRoot(), "rinit.sal"));
        for (String part : new String[] {"rinit : CONTEXT = BEGIN", "LOCAL level : LEVEL LOCAL low : [0..1] LOCAL high : [0..1] "
                + "OUTPUT was_ : LEVEL OUTPUT gone_ : [0..2] INITIALIZATION [ low = 0 AND high = 0 AND gone_ = 0 -->",
                "Init : level' = 0 AND was_' = 0 AND low' = low AND high' = high --> [] ELSE --> ]"})
            assertTrue(part, init.contains(part));
    }

    @Test
    public void typesInBothAreCombinedOrKeptApartUnderPrefixedNames() throws Exception {
        // Adding the given type NAME to both specifications makes NAME appear in each of them.
        String abstractZed = WindowDriver.sample("lamp.zed").replace("\\end{zed}", "\\\\ [NAME] \\end{zed}");
        // A split that yields two parts means the text occurs exactly once, so a type with the
        // same values in both specifications is declared only once.
        String sal = refine(abstractZed, CONCRETE.replace("\\end{zed}", "\\\\ [NAME] \\end{zed}"), WindowDriver.sample("lampretrieve.zed").replace("Presses", "C"));
        assertEquals(2, sal.split("SWITCH : TYPE = \\{up, down\\};").length);
        assertEquals(2, sal.split("NAME : TYPE").length);
        assertTrue(sal.contains("LOCAL n? : [0..3]"));	// inputs become local variables
        assertTrue(sal.contains("LOCAL s : SWITCH"));

        // Here the concrete SWITCH has the values on and off, so the two SWITCH types differ and
        // are kept apart as a_SWITCH and c_SWITCH.
        sal = refine(abstractZed, CONCRETE.replace("up | down", "on | off"), "\\begin{schema}{R} Lamp \\\\ C \\where count = 1 \\end{schema}");
        assertTrue(sal.contains("a_SWITCH : TYPE = {up, down};") && sal.contains("c_SWITCH : TYPE = {on, off};"));
        assertTrue(sal.contains("LOCAL lit : a_SWITCH") && sal.contains("LOCAL s : c_SWITCH"));
    }

    @Test
    public void aSchemaNameInBothOrAWrongStateSchemaIsAnError() throws Exception {
        // Renaming Press to Toggle makes the concrete text use a schema name that the abstract
        // text also uses, which the dialog reports.
        assertNull(refine(WindowDriver.sample("lamp.zed"), CONCRETE.replace("Press", "Toggle"), WindowDriver.sample("lampretrieve.zed")));
        assertEquals("  the Schema Toggle is used in both the abstract and concrete specifications", WindowDriver.dialogs.get(0));

        // The retrieve schema lists C before Lamp, but the first schema it includes must be the
        // abstract state schema.
        assertNull(refine(WindowDriver.sample("lamp.zed"), CONCRETE, "\\begin{schema}{R} C \\\\ Lamp \\end{schema}"));
        assertEquals(" This should be the name of the abstract state schema", WindowDriver.dialogs.get(1));
        // rerror.zed holds the retrieve text up to the point of the error, followed by a marker
        // line that gives the message.
        assertEquals("\\begin{schema}{R} C\n%%%%%% Error here: This should be the name of the abstract state schema\n",
            WindowDriver.read(folder.getRoot(), "rerror.zed"));
    }
}
