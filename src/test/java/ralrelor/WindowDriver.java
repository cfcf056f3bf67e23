package ralrelor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Uses the window as a user would: clicks its buttons, picks files and answers its dialogs. */
class WindowDriver {

    /**
     * Synchronized because the dialog thread adds messages while the test thread reads them.
     */
    static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because the test thread sets it and the dialog thread reads it.
     */
    static volatile String answer = null;	// typed into an input dialog
    static {
        // Modal dialogs block the test thread inside doClick, so they are answered from this
        // separate polling thread.
        Thread closer = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, null) : null;
                    if (pane == null) continue;
                    // The first pass records the message and the input; a later pass, at least 20
                    // ms on, hides the dialog on the event thread.
                    if (pane.getClientProperty("seen") == null) {	// answer it once it has been showing for a while
                        pane.putClientProperty("seen", true);
                        dialogs.add(String.valueOf(pane.getMessage()));
                        if (pane.getWantsInput()) pane.setInputValue(answer);
                    } else SwingUtilities.invokeLater(() -> w.setVisible(false));
                }
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
        });
        // A daemon thread, so its endless loop never keeps the JVM alive.
        closer.setDaemon(true);
        closer.start();
    }

    final UserInterface ui = new UserInterface();

    WindowDriver() { dialogs.clear(); }

    /**
     * Depth first, returning the first match; a null text matches any component, and text is
     * compared only on labels and buttons.
     */
    static <T extends Component> T find(Container c, Class<T> kind, String text) {
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child) && (text == null || text.equals(child instanceof JLabel ? ((JLabel) child).getText()
                    : child instanceof AbstractButton ? ((AbstractButton) child).getText() : null)))
                return kind.cast(child);
            T found = child instanceof Container ? find((Container) child, kind, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    void click(String button) { find(ui, AbstractButton.class, button).doClick(); }

    void pick(File f) {
        JFileChooser chooser = find(ui, JFileChooser.class, null);
        chooser.setSelectedFile(f);
        chooser.approveSelection();
    }

    boolean shows(String label) { return find(ui, JLabel.class, label) != null; }

    /** Translate <code>zed</code>, written to <code>file</code>, and return the SAL, or null if there is none */
    String translate(File file, String zed) throws Exception {
        Files.write(file.toPath(), zed.getBytes());
        click("Translate Z into SAL");
        pick(file);
        // Everything from the first dot on becomes .sal: "counter.zed" gives "counter.sal" and
        // "my.counter.zed" gives "my.sal".
        return read(file.getParentFile(), file.getName().replaceFirst("\\..*", ".sal"));
    }

    String sal;	// the last translation by guardOfOp, with its line numbers left out and its spaces single

    /** Translate <code>zed</code>, which has an operation Op, and return the guard of Op, or null if there is no SAL */
    String guardOfOp(File file, String zed) throws Exception {
        sal = spaced(translate(file, zed));
        // The guard lies between the first "Op :" (4 characters) and the " -->" after it.
        return sal == null ? null : sal.substring(sal.indexOf("Op :") + 4, sal.indexOf(" -->", sal.indexOf("Op :"))).trim();
    }

    /**
     * For example, "%%12\n  x" becomes " x".
     */
    static String spaced(String sal) { return sal == null ? null : sal.replaceAll("%%\\d+", "").replaceAll("\\s+", " "); }

    static String read(File folder, String name) throws Exception {
        Path p = new File(folder, name).toPath();
        return Files.exists(p) ? new String(Files.readAllBytes(p)) : null;
    }

    static String sample(String name) throws Exception {
        // The path is resolved against the working directory.
        return new String(Files.readAllBytes(Paths.get("../shared/samples", name)));
    }
}
