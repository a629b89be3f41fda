/*
 * Three runs of the editor are started in child VMs, all in the same temporary folder, and the
 * test compares what the config properties file holds with what each run printed. The first run
 * resizes the Services row dialog and the Name column, and these must be written to the file. The
 * -b run must open with other sizes and leave the file byte for byte as it was. The last run
 * changes nothing and must open with the first run's sizes. run builds the command line and
 * collects the output, value picks one printed value, and Run is the program each child VM carries
 * out.
 */
package net.talvomex.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.talvomex.cpe.view.ListPolicyElementView;
import net.talvomex.gui.DialogRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dialog sizes and column widths of the editor are kept in ./config between runs, and not with -b.
 * Each run is a new program (CpeMain in a child VM, driven by {@link Run}) whose working
 * directory is a temporary folder, so ./config is that folder's.
 */
public class ConfigKeptTest {

    /**
     * Relative path of the properties file under the run's working directory, which is the
     * temporary folder.
     */
    private static final String CONFIG_FILE = "config/cml_Demo_1_0.properties";

    /**
     * JUnit creates a new empty folder before the test and deletes it after, so the test starts
     * with no config.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rowDialogSizeAndColumnWidthAreKeptBetweenRunsButNotWithDisableConfig() throws Exception {
        File work = folder.getRoot();
        File policy = new File(work, "Demo.xml");
        // The runs open this copy in the work folder.
        Files.copy(new File("SchemaDev/CpeExamples/Demo.xml").toPath(), policy.toPath());
        File config = new File(work, CONFIG_FILE);

        // Change 611x433:250 makes Run resize the dialog to 611 by 433 and the Name column to 250
        // before it closes them.
        String first = run(work, "611x433:250", policy.getPath());
        assertTrue(config.exists());
        Properties stored = new Properties();
        InputStream in = new FileInputStream(config);
        stored.load(in);
        in.close();
        // The dialog size is stored under the element path plus .DIALOG.DIMENSION as width,height,
        // and the column info as identifier:width pairs beginning with the Name column.
        assertEquals("611,433", stored.getProperty(".policy.Service.DIALOG.DIMENSION"));
        assertTrue(stored.toString(), stored.getProperty(".policy.Service.TABLE.COLUMN.INFO").startsWith("name:250,"));
        // Kept to prove that the -b run writes nothing, not even its own 500x300 and 180.
        String written = read(config);

        String disabled = run(work, "500x300:180", "-b", policy.getPath());
        // The -b run opens the dialog at a size other than the stored one, and shows the Name
        // column at the width the first run showed before any change.
        assertFalse("-b reads nothing", value(disabled, "dialog").equals("611x433"));
        assertEquals("-b reads nothing", value(first, "name"), value(disabled, "name"));
        assertEquals("-b writes nothing", written, read(config));

        // Change - splits into one part, so this run resizes nothing and only prints the sizes
        // read back from the file.
        String next = run(work, "-", policy.getPath());
        assertEquals("611x433", value(next, "dialog"));
        assertEquals("250", value(next, "name"));
    }

    /**
     * Runs {@link Run} in a new VM in the folder, with the sample repository and support files and
     * the given arguments of CpeMain, and returns what it printed.
     */
    private static String run(File workDir, String change, String... cpeArgs) throws Exception {
        List command = new ArrayList();
        // The child runs the java launcher of this VM with this VM's class path, resolves only the
        // java.se and jdk.httpserver modules, and has java.awt opened for reflection by class path
        // code.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("--limit-modules");
        command.add("java.se,jdk.httpserver");
        command.add("--add-opens");
        command.add("java.desktop/java.awt=ALL-UNNAMED");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // Run's first argument is the change; -c and -s are given as absolute paths because the
        // child works in another folder.
        command.add(Run.class.getName());
        command.add(change);
        command.add("-c");
        command.add(new File("SchemaDev/cml/schemas").getAbsolutePath());
        command.add("-s");
        command.add(new File("SupportFiles").getAbsolutePath());
        for (int i = 0; i < cpeArgs.length; i++) {
            command.add(cpeArgs[i]);
        }
        File output = new File(workDir, "run.out");
        // Standard error is merged into run.out in the work folder, so the file holds everything
        // the child wrote.
        Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
                .redirectOutput(output).start();
        // After 90 seconds the child is killed and the test fails with what it had printed.
        if (!process.waitFor(90, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("the run did not end: " + read(output));
        }
        String printed = read(output);
        // Passing needs exit code 0 and the word exited, which Run prints only after the Exit
        // click; the output is used as the failure message.
        assertEquals(printed, 0, process.exitValue());
        assertTrue(printed, printed.contains("exited"));
        return printed;
    }

    private static String value(String printed, String name) {
        // The pattern \R matches any line break, including \r\n, so no carriage return is left in
        // the value; for the line name=250 and the name name, it returns 250.
        String[] lines = printed.split("\\R");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(name + "=")) {
                return lines[i].substring(name.length() + 1);
            }
        }
        throw new AssertionError("no " + name + " in " + printed);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * One run of the editor as a user makes it: CpeMain on the policy, the Services row dialog
     * opened (Edit...) and closed, then File > Exit. It prints the dialog's size as it opened
     * ("dialog=WxH") and the width of the Name column ("name=W"); with a first argument "WxH:W"
     * it resizes the dialog and the column to those before closing them.
     */
    public static class Run {

        public static void main(String[] args) throws Exception {
            ShutdownManager.setEmbeddedMode();
            String change = args[0];
            // All arguments after the change go to CpeMain unchanged.
            String[] cpeArgs = new String[args.length - 1];
            System.arraycopy(args, 1, cpeArgs, 0, cpeArgs.length);
            // A start that does not return 0 ends the VM with code 2, which run reports as a
            // failure.
            if (CpeMain.startCpe(cpeArgs) != 0) {
                System.exit(2);
            }
            // The editor's frame is taken as the first frame of the VM.
            final CpeFrame frame = (CpeFrame) Frame.getFrames()[0];
            // The empty task returns only after the event thread has handled what was queued
            // before it, so the search below comes after that work.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            final ListPolicyElementView services =
                    (ListPolicyElementView) DialogRunner.find(frame, ListPolicyElementView.class, 0);
            final JTable table = (JTable) DialogRunner.find(services, JTable.class, 0);
            final TableColumn name = column(table, "name");
            // The table settles once the form has its scroll bars.
            for (int n = 0; n < 100 && name.getWidth() != name.getPreferredWidth(); n++) {
                // Waits at most 100 times 50 ms, 5 seconds, for the Name column's width to equal
                // its preferred width, then prints it whether or not they met.
                Thread.sleep(50);
            }
            System.out.println("name=" + name.getWidth());

            final AbstractButton edit = editButton(services);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Row 0 is selected on the event thread and waited for, so Edit... acts on it.
                    services.selectViewRow(0);
                }
            });
            // invokeLater rather than invokeAndWait: the click opens a modal dialog, whose showing
            // blocks the event-thread task until it closes, so this thread must stay free to find
            // and drive the dialog.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    edit.doClick();
                }
            });
            final JDialog dialog = DialogRunner.waitForDialog(JDialog.class);
            // If no dialog shows, Run prints a note and exits with code 3, which fails run's exit
            // check.
            if (dialog == null) {
                System.out.println("no dialog");
                System.exit(3);
            }
            // Splitting on x and the colon turns 611x433:250 into 611, 433 and 250; - gives one
            // part, so no change is made.
            final String[] parts = change.split("[x:]");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    Dimension size = dialog.getSize();
                    System.out.println("dialog=" + size.width + "x" + size.height);
                    // The size is printed before any change, so each run prints the size the
                    // dialog opened with.
                    if (parts.length == 3) {
                        dialog.setSize(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                        // As the user drags the header's edge.
                        table.getTableHeader().setResizingColumn(name);
                        // Both the preferred and the actual width are set while the column is
                        // marked as being resized, as in a drag.
                        name.setPreferredWidth(Integer.parseInt(parts[2]));
                        name.setWidth(Integer.parseInt(parts[2]));
                    }
                    ((JOptionPane) DialogRunner.find(dialog, JOptionPane.class, 0))
                            .setValue(new Integer(JOptionPane.CANCEL_OPTION));
                }
            });
            // Polled from the main thread, not the event thread, until the dialog is gone.
            while (dialog.isShowing()) {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Ends the resize begun before, then exits through the localized Exit menu
                    // item as a user would.
                    table.getTableHeader().setResizingColumn(null);
                    DialogRunner.menuItem(frame, I18n.get("GUI", "UI.ExitMenuLabel")).doClick();
                }
            });
            // Reached only after the Exit click returns; run requires this word in the output.
            System.out.println("exited");
            System.exit(0);
        }

        private static TableColumn column(JTable table, String identifier) {
            // Linear search by identifier; an unknown identifier throws rather than returning
            // null.
            for (Enumeration e = table.getColumnModel().getColumns(); e.hasMoreElements();) {
                TableColumn column = (TableColumn) e.nextElement();
                if (identifier.equals(column.getIdentifier())) {
                    return column;
                }
            }
            throw new IllegalStateException("no column " + identifier);
        }

        private static AbstractButton editButton(Container c) {
            // Depth-first search for a button whose action name is the localized Edit label with
            // an ellipsis; returns null when no button in the subtree matches.
            String name = I18n.getWithEllipse("GUI", "UI.EditList");
            Component[] children = c.getComponents();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof AbstractButton && ((AbstractButton) children[i]).getAction() != null
                        && name.equals(((AbstractButton) children[i]).getAction().getValue(Action.NAME))) {
                    return (AbstractButton) children[i];
                }
                if (children[i] instanceof Container) {
                    AbstractButton found = editButton((Container) children[i]);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
