/*
 * Uses the window as a user would: the start-up text and buttons, a full translation of the
 * counter sample, cancelling a file choice, and the dialogs and error files written for Z errors
 * and SAL errors. It also checks that a file named like a context is refused, that a new
 * cardinality can be set through WindowDriver.answer, and that Finish ends the program. Finish
 * calls System.exit, so that test installs a SecurityManager that turns the exit into an exception
 * and restores the previous manager afterwards.
 */
package ralrelor;

import static org.junit.Assert.*;

import java.io.File;
import java.security.Permission;
import javax.swing.JFileChooser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the window, done as a user would do them. */
public class UserInterfaceTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    WindowDriver window = new WindowDriver();

    @Test
    public void startsWithItsVersionCardinalityAndButtons() {
        assertTrue(window.shows("Version 1.9"));
        assertTrue(window.shows("The default cardinality of basic types is 3"));
        // find searches the window for a component of the given class with the given label, and
        // returns null when there is none.
        for (String button : new String[] {"Translate Z into SAL", "Refine", "Change default cardinality of basic types", "Finish"})
            assertNotNull(button, WindowDriver.find(window.ui, javax.swing.JButton.class, button));
    }

    @Test
    public void translatesASpecificationIntoSAL() throws Exception {
        File source = folder.newFile("counter.zed");
        // translate writes the text into the file, runs the translation and returns the SAL text
        // unspaced, so line breaks count in the checks below.
        String sal = window.translate(source, WindowDriver.sample("counter.zed"));
        assertTrue(window.shows("Successful translation"));
        assertTrue(window.shows("counter.SAL has been created"));
        assertTrue(sal.startsWith("counter : CONTEXT = BEGIN"));
        // LIMIT == 5 sizes numbers as [0..6], v! becomes v_, and "mode' = mode\n" requires that
        // line to end where the text ends.
        for (String part : new String[] {"MODE : TYPE = {on, off};", "LIMIT : [0..6] = 5;", "step : [0..6] = 2;",
                "State : MODULE =", "LOCAL value : [0..LIMIT]", "LOCAL mode : MODE", "INPUT n? : [0..6]", "OUTPUT v_ : [0..6]",
                "LOCAL invariant : BOOLEAN", "invariant = (mode = off => value = 0)", "INITIALIZATION [",
                "value = 0 AND mode = on AND v_ = 0 AND invariant", "Add :", "value + n? <= LIMIT", "Step :", "Read :",
                "v_' = value AND value' = value AND mode' = mode", "Stop :", "mode' = off AND value' = 0 AND invariant'",
                "value' IN {", "v_' IN {", "ELSE -->", "mode' = mode\n", "%% No contexts were used"})
            assertTrue(part, sal.contains(part));

        new File(folder.getRoot(), "counter.sal").delete();	// Cancel, with a file highlighted, translates nothing
        window.click("Translate Z into SAL");
        // The open file chooser is found in the window, and a file is selected before cancelling,
        // to show that cancel wins over a highlighted file.
        JFileChooser chooser = WindowDriver.find(window.ui, JFileChooser.class, null);
        chooser.setSelectedFile(source);
        chooser.cancelSelection();
        assertNull(WindowDriver.read(folder.getRoot(), "counter.sal"));
    }

    @Test
    public void stopsAtAZErrorAndWritesTheErrorFile() throws Exception {
        File source = folder.newFile("counter.zed");
        // bad uses the undeclared input m?, so translation stops at that name.
        String zed = WindowDriver.sample("counter.zed"), bad = zed.replace("value' = value + n?", "value' = value + m?");
        assertNull(window.translate(source, bad));
        assertEquals(" This name has not been declared", WindowDriver.dialogs.get(0));
        assertTrue(window.shows("countererror.zed has been created"));
        String error = WindowDriver.read(folder.getRoot(), "countererror.zed");
        // The error file repeats the source up to the failing word, stopping mid-line after "value
        // + ", and then adds the marker line.
        assertTrue(error.startsWith(zed.substring(0, zed.indexOf("value' = value + n?"))));
        assertTrue(error.endsWith("value' = value + \n%%%%%% Error here: This name has not been declared\n"));

        // Removing the end of the last schema leaves the parser expecting \end{schema}.
        assertNull(window.translate(source, zed.replace("mode' = off \\land value' = 0\n\\end{schema}", "mode' = off")));
        assertEquals(" This should have been \"\\end{schema}\"", WindowDriver.dialogs.get(1));

        // A state schema with no Init schema is refused.
        assertNull(window.translate(source, "\\begin{zed} [NAME] \\end{zed}\n\\begin{schema}{S} x : NAME \\end{schema}"));
        assertEquals(" There is no initialisation schema", WindowDriver.dialogs.get(2));

        // The error file name puts "error" before a final .zed, or at the end when there is none:
        // counter gives countererror and my.counter.zed gives my.countererror.zed.
        for (String[] names : new String[][] {{"counter", "countererror"}, {"my.counter.zed", "my.countererror.zed"}}) {
            window.translate(folder.newFile(names[0]), bad);
            assertTrue(window.shows(names[1] + " has been created"));
            // The source file is left exactly as it was written.
            assertEquals(bad, WindowDriver.read(folder.getRoot(), names[0]));
            assertTrue(WindowDriver.read(folder.getRoot(), names[1]).endsWith("Error here: This name has not been declared\n"));
        }
    }

    @Test
    public void showsASALError() throws Exception {
        // A 71-letter name makes a SAL declaration line too long to print, which is reported as a
        // SAL error.
        String name = "a" + "n".repeat(70);
        window.translate(folder.newFile("long.zed"), "\\begin{zed} [NAME] \\end{zed}\n"
            + "\\begin{schema}{S} " + name + " : NAME \\end{schema}\n\\begin{schema}{Init} S' \\end{schema}");
        assertEquals(" A line was too long to print", WindowDriver.dialogs.get(0));
    }

    @Test
    public void refusesAFileNamedLikeAContext() throws Exception {
        // A source called set.zed would produce set.sal, the file name of the set context, so it
        // is refused.
        assertNull(window.translate(folder.newFile("set.zed"), WindowDriver.sample("lamp.zed")));
        assertTrue(WindowDriver.dialogs.get(0).startsWith("You cannot use a file called set.zed"));
    }

    @Test
    public void changesTheCardinalityOfGivenTypes() throws Exception {
        // The answer is set before the click, so the input dialog that the button opens receives
        // 5.
        WindowDriver.answer = "5";
        window.click("Change default cardinality of basic types");
        String sal = window.translate(folder.newFile("names.zed"), "\\begin{zed} [NAME] \\end{zed}\n"
            + "\\begin{schema}{S} x : NAME \\end{schema}\n\\begin{schema}{Init} S' \\end{schema}");
        assertTrue(sal.contains("NAME : TYPE = {NAME_1, NAME_2, NAME_3, NAME_4, NAME_5};"));
    }

    @Test
    @SuppressWarnings("removal")
    public void finishEndsTheProgram() {
        // The current manager is saved so it can be put back in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) {}
            // System.exit(status) calls checkExit, so this turns the exit into an exception that
            // carries the status.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            window.click("Finish");
            // This line is reached only if Finish returned without calling System.exit.
            fail("the program did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
