/*
 * Starts the desktop editor through CpeMain.startCpe with command-line flags on a temporary copy
 * of the sample policy and checks titles, the tree, form fields, saved files, dialogs and help.
 * The start helper asserts a zero return code and exactly one displayable CpeFrame, so each test
 * relies on the After method having disposed the previous test's windows. A dialog answer is
 * registered with DialogRunner.answerNext before the action that opens the dialog, since a modal
 * dialog blocks that action until it closes. Field lookups and edits either run on the event
 * thread or wait for it to drain.
 */
package net.talvomex.cpe;

import static net.talvomex.gui.DialogRunner.click;
import static net.talvomex.gui.DialogRunner.findShowing;
import static net.talvomex.gui.DialogRunner.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.typecomponent.StatusPanel;
import net.talvomex.cpe.view.PolicyTree;
import net.talvomex.cpe.view.ResourceKeyedTreeNode;
import net.talvomex.cpe.view.StateHandlingTreeNode;
import net.talvomex.cpe.view.TabbedNavigationPanel;
import net.talvomex.cpe.view.TreeNavigationPanel;
import net.talvomex.gui.DialogRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The desktop editor as CpeMain starts it: CpeFrame around a CpePanel on the sample Demo policy
 * of SchemaDev. Each test works on a copy of the policy. Modal dialogs are answered by a thread
 * of the test.
 */
public class CpeFrameTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * directory that holds SchemaDev.
     */
    private static final String SAMPLE_POLICY = "SchemaDev/CpeExamples/Demo.xml";

    /**
     * A new directory for each test, deleted afterwards, so edits never reach the sample policy
     * itself.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File policy;

    @BeforeClass
    public static void embedded() {
        // ShutdownManager.exit releases instead of ending the test's VM.
        ShutdownManager.setEmbeddedMode();
    }

    @Before
    public void copyPolicy() throws Exception {
        policy = new File(folder.getRoot(), "Demo.xml");
        // Files.copy without options fails if the target exists; the folder is new for each test,
        // so it does not.
        Files.copy(Paths.get(SAMPLE_POLICY), policy.toPath());
    }

    @After
    public void closeWindows() throws Exception {
        // Runs after each test so that findFrames in the next test, which counts displayable
        // CpeFrames, sees only frames that test opened.
        DialogRunner.disposeWindows();
    }

    // ---- editing, saving and help ----

    @Test
    public void opensTheGivenPolicyWithItsNameInTheTitle() throws Exception {
        // -b with a path opens that file; for the copied Demo.xml the title starts with Demo.
        CpeFrame frame = start("-b", policy.getPath());
        assertEquals("Demo - Policy Editor", frame.getTitle());
        PolicyTree tree = (PolicyTree) findShowing(frame, PolicyTree.class);
        // More than one row means the tree lists more than a single entry.
        assertTrue(tree.getRowCount() > 1);
        selectNode(frame, "General");
        // 200 is the sample's stored Maximum sessions value, which exitWithUnsavedChangesAsksFirst
        // also expects to find on disk after discarding an edit.
        assertEquals("200", field((CpePanel) findShowing(frame, CpePanel.class), "Maximum sessions:").getText());
    }

    @Test
    public void withoutAPolicyTheChooserOpensTheChosenOne() throws Exception {
        // Registered before start, because the chooser is modal and start does not return while it
        // is open.
        answerOptionPane(I18n.get("GUI", "UI.SelectPolicyTitle"), new PaneAnswer() {
            public void answer(JOptionPane pane) {
                JComboBox choices = (JComboBox) findShowing(pane, JComboBox.class);
                List items = new ArrayList();
                for (int i = 0; i < choices.getItemCount(); i++) {
                    items.add(choices.getItemAt(i));
                }
                assertTrue(items.toString(), items.contains("Demo.xml"));
                // The browse entry comes last in the combo box, after the policy files it lists.
                assertEquals(I18n.get("GUI", "UI.BrowsePolicyLabel"), items.get(items.size() - 1));
                choices.setSelectedItem("Demo.xml");
                DialogRunner.button(pane, I18n.get("GUI", "UI.OK")).doClick();
            }
        });
        // -b without a path brings up the chooser answered above.
        CpeFrame frame = start("-b");
        assertEquals("Demo - Policy Editor", frame.getTitle());
    }

    @Test
    public void aPolicyThatDoesNotExistEndsInTheErrorDialogAndExitCode1() throws Exception {
        // The error dialog is answered before startCpe runs; startCpe then returns 1 and leaves no
        // displayable CpeFrame.
        final AtomicReference shown = answerDialog(I18n.getEx("UI.ResourceLoadingException.title"));
        int rc = CpeMain.startCpe(new String[] {"-b", new File(folder.getRoot(), "none.xml").getPath()});
        assertEquals(1, rc);
        assertNotNull("error dialog", shown.get());
        assertTrue(findFrames().isEmpty());
    }

    @Test
    public void editingAValueChangesTheModelAndABrokenRuleShowsInFieldAndTree() throws Exception {
        CpeFrame frame = start("-b", policy.getPath());
        final CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        final TreePath general = selectNode(frame, "General");
        JTextField sessions = field(panel, "Maximum sessions:");

        // 300 is accepted: the model holds the new value, the panel turns dirty, the title gains
        // the asterisk, and the General node shows no error.
        edit(sessions, "300");
        assertTrue(hasValue(policyXml(panel), "maxSessions", "300"));
        assertTrue(panel.isPolicyDirty());
        assertTrue(frame.getTitle().startsWith("Demo *"));
        assertFalse(isError(general));

        // 5000 breaks a rule for this field: the policy becomes invalid, the General node is
        // flagged as an error and the field's status label becomes visible.
        edit(sessions, "5000");
        assertFalse(panel.isPolicyValid());
        assertTrue(isError(general));
        assertTrue(statusLabel(sessions).isVisible());
    }

    @Test
    public void saveWritesThePolicyFile() throws Exception {
        CpeFrame frame = start("-b", policy.getPath());
        CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        selectNode(frame, "General");
        edit(field(panel, "Maximum sessions:"), "300");

        // The field serves as the key event's source, which must be a component inside the editor
        // window.
        final JTextField sessions = field(panel, "Maximum sessions:");
        // Ctrl+S, wherever the focus is in the window.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // processKeyBindings dispatches the event through the bindings of the source and
                // its ancestors, including those for the focused window, so Ctrl+S is reached
                // without real keyboard focus; invokeAndWait lets the save finish before the file
                // is read.
                SwingUtilities.processKeyBindings(new KeyEvent(sessions, KeyEvent.KEY_PRESSED,
                        System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, 's'));
            }
        });
        assertTrue(hasValue(read(policy), "maxSessions", "300"));
        assertFalse(panel.isPolicyDirty());
        // Once saved, the asterisk is gone from the title.
        assertEquals("Demo - Policy Editor", frame.getTitle());
    }

    @Test
    public void saveAsWritesANewFile() throws Exception {
        final File copy = new File(folder.getRoot(), "Copy.xml");
        CpeFrame frame = start("-b", policy.getPath());
        String before = read(policy);
        // Registered before the menu click, which blocks while the chooser is open.
        answerFileChooser(copy);
        click(menuItem(frame, I18n.get("GUI", "UI.SaveAsPolicyAction.Name")));
        assertTrue(copy.exists());
        // name='first' comes from the sample, so the copy holds the opened policy.
        assertTrue(hasValue(read(copy), "name", "first"));
        // Save As leaves the original file's text unchanged.
        assertEquals(before, read(policy));
    }

    @Test
    public void closingTheOverwriteQuestionOfSaveAsWritesNothing() throws Exception {
        File other = new File(folder.getRoot(), "Other.xml");
        Files.copy(policy.toPath(), other.toPath());
        String before = read(other);
        CpeFrame frame = start("-b", policy.getPath());
        CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        selectNode(frame, "General");
        edit(field(panel, "Maximum sessions:"), "300");

        // Two answers are registered: one for the chooser, and one, by title, for the overwrite
        // question that choosing an existing file brings up.
        answerFileChooser(other);
        DialogRunner.Answerer question = DialogRunner.answerNext(I18n.get("GUI", "UI.SaveAsExistsTitle"), new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                // the window's close box
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
        click(menuItem(frame, I18n.get("GUI", "UI.SaveAsPolicyAction.Name")));
        // Fails unless the overwrite question did appear and was answered.
        question.assertAnswered();
        // Closing the question by its close box writes nothing: Other.xml is unchanged and the
        // edit stays unsaved.
        assertEquals(before, read(other));
        assertTrue(panel.isPolicyDirty());
    }

    @Test
    public void prohibitSaveInvalidRefusesToSaveAnInvalidPolicy() throws Exception {
        // -i forbids saving an invalid policy.
        CpeFrame frame = start("-b", "-i", policy.getPath());
        CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        String before = read(policy);
        selectNode(frame, "General");
        edit(field(panel, "Maximum sessions:"), "5000");

        // Saving now brings a refusal dialog with this title instead of writing; the file keeps
        // its earlier text and the panel stays dirty.
        AtomicReference refused = answerDialog(I18n.get("GUI", "UI.InvalidPolicy.Title"));
        click(menuItem(frame, I18n.get("GUI", "UI.SavePolicyAction.Name")));
        assertNotNull("refusal shown", refused.get());
        assertEquals(before, read(policy));
        assertTrue(panel.isPolicyDirty());
    }

    @Test
    public void readOnlyOpensThePolicyReadOnly() throws Exception {
        // With -r the root policy element is read-only.
        CpeFrame frame = start("-b", "-r", policy.getPath());
        CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        assertTrue(panel.getRootPolicyElement().isReadOnly());
        selectNode(frame, "General");
        JTextField sessions = field(panel, "Maximum sessions:");
        // The field counts as read-only when it is either not editable or disabled.
        assertFalse(sessions.isEditable() && sessions.isEnabled());
    }

    @Test
    public void exitWithUnsavedChangesAsksFirst() throws Exception {
        CpeFrame frame = start("-b", policy.getPath());
        CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        selectNode(frame, "General");
        edit(field(panel, "Maximum sessions:"), "300");
        String saveTitle = I18n.get("GUI", "UI.SaveOnExitTitle");
        JMenuItem exit = menuItem(frame, I18n.get("GUI", "UI.ExitMenuLabel"));

        // Cancel keeps the frame open; the second attempt answers No, which closes the frame
        // without saving, so the file still holds 200.
        answerOptionPane(saveTitle, choose(JOptionPane.CANCEL_OPTION));
        click(exit);
        assertTrue(frame.isDisplayable());

        answerOptionPane(saveTitle, choose(JOptionPane.NO_OPTION));
        click(exit);
        assertFalse(frame.isDisplayable());
        assertTrue(hasValue(read(policy), "maxSessions", "200"));
    }

    @Test
    public void tabbedNavigationReplacesTheTree() throws Exception {
        // -t LEFT brings tabbed navigation with tabs on the left, in place of the tree.
        CpeFrame frame = start("-b", "-t", "LEFT", policy.getPath());
        CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        assertNotNull(findShowing(panel, TabbedNavigationPanel.class));
        assertEquals(null, findShowing(panel, TreeNavigationPanel.class));
        JTabbedPane tabs = (JTabbedPane) findShowing(panel, JTabbedPane.class);
        assertEquals(JTabbedPane.LEFT, tabs.getTabPlacement());
    }

    @Test
    public void theHelpPaneShowsTheSelectedElementsPage() throws Exception {
        CpeFrame frame = start("-b", policy.getPath());
        CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        TreePath general = selectNode(frame, "General");
        // The selected node's resource key chooses the help page; the help pane's URL must end
        // with the address the policy's help gives for that key.
        String key = ((ResourceKeyedTreeNode) general.getLastPathComponent()).getResourceKey();
        String page = ((Policy) panel.getPolicyDomPolicy()).getHelp().getHtmlHelpUrl(key);
        assertNotNull("help page of " + key, page);
        JEditorPane browser = (JEditorPane) findShowing(panel.getBrowserPanel(), JEditorPane.class);
        // The page loads on a thread of its own.
        for (int i = 0; i < 50 && browser.getPage() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(browser.getPage());
        assertTrue(browser.getPage().toString(), browser.getPage().toString().endsWith(page));
        // new File(URI) accepts only a file URI, so the page must be a file on disk.
        assertTrue(new File(browser.getPage().toURI()).isFile());
    }

    @Test
    public void helpContentsHandsItsAddressToTheBrowser() throws Exception {
        // The browser stand-in (stubs/bin/netscape on the PATH) appends each address to this file.
        String opened = System.getenv("NETSCAPE_OPENED");
        // The test needs this environment variable and fails early without it.
        assertNotNull("NETSCAPE_OPENED is not set", opened);
        File addresses = new File(opened);
        // Only text appended after this length is checked, so addresses from earlier runs do not
        // count.
        int before = addresses.exists() ? read(addresses).length() : 0;
        CpeFrame frame = start("-b", policy.getPath());
        CpePanel panel = (CpePanel) findShowing(frame, CpePanel.class);
        String contents = ((Policy) panel.getPolicyDomPolicy()).getHelp().getHtmlHelpUrl(I18n.CPE_HELP_CONTENTS_KEY);
        assertNotNull("help contents page", contents);

        // BrowserUtils waits for the browser command, so the address is there when the click returns.
        click(menuItem(frame, I18n.getWithEllipse("GUI", "UI.HelpContentsAction.Name")));
        assertTrue(addresses.exists());
        // The newly appended text, trimmed of its line end, must end with the help contents
        // address.
        assertTrue(read(addresses).substring(before).trim().endsWith(contents));
    }

    @Test
    public void afterDisposeHelpContentsDoesNothing() throws Exception {
        // DisposableCpeMain starts the editor; after Dispose, clicking Help Contents must return
        // without throwing, which is all this test asserts.
        assertEquals(0, DisposableCpeMain.startCpe(new String[] {"-b", policy.getPath()}));
        CpeFrame frame = (CpeFrame) findFrames().get(0);
        click(menuItem(frame, I18n.get("GUI", "UI.DisposeMenuLabel")));
        click(menuItem(frame, I18n.getWithEllipse("GUI", "UI.HelpContentsAction.Name")));
    }

    // ---- the program's start and its windows ----

    /**
     * Runs CpeMain as its main method would and returns its window.
     */
    private CpeFrame start(String... args) throws Exception {
        // Zero is the success code, unlike the 1 returned for a missing policy file.
        assertEquals(0, CpeMain.startCpe(args));
        List frames = findFrames();
        // Exactly one editor frame, which depends on closeWindows having cleared earlier tests'
        // frames.
        assertEquals(1, frames.size());
        final CpeFrame frame = (CpeFrame) frames.get(0);
        // Lets the queued progress and cursor tasks run.
        SwingUtilities.invokeAndWait(new Runnable() {
            // Empty on purpose: invokeAndWait returns only once the event thread has run
            // everything queued ahead of this task.
            public void run() {
            }
        });
        return frame;
    }

    private static List findFrames() {
        List result = new ArrayList();
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // Frame.getFrames can still list frames that were disposed, so only displayable ones
            // count.
            if (frames[i] instanceof CpeFrame && frames[i].isDisplayable()) {
                result.add(frames[i]);
            }
        }
        return result;
    }

    private static TreePath selectNode(CpeFrame frame, final String label) throws Exception {
        final PolicyTree tree = (PolicyTree) findShowing(frame, PolicyTree.class);
        final TreePath[] path = new TreePath[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Only visible rows are searched, so the node must already be shown in the tree;
                // if several rows carry the label, the last one stays selected and is returned.
                for (int i = 0; i < tree.getRowCount(); i++) {
                    if (label.equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
                        path[0] = tree.getPathForRow(i);
                        tree.setSelectionPath(path[0]);
                    }
                }
            }
        });
        assertNotNull("tree node " + label, path[0]);
        return path[0];
    }

    private static boolean isError(TreePath path) {
        // The node's state display tells whether it is flagged as an error.
        return ((StateHandlingTreeNode) path.getLastPathComponent()).getStateDisplay().isError();
    }

    /**
     * The text field next to the label in the form.
     */
    private static JTextField field(CpePanel panel, String label) throws Exception {
        // The form is laid out by tasks queued on the event thread.
        JTextField field = null;
        // Up to 50 rounds: each one drains the event queue, looks for the field and sleeps 100 ms
        // only when the field is not there yet.
        for (int i = 0; i < 50 && field == null; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            field = DialogRunner.field(panel, label);
            if (field == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull("field " + label, field);
        return field;
    }

    private static JLabel statusLabel(JTextField field) {
        // Climbs from the field to its enclosing StatusPanel and picks the child named
        // STATUS_LABEL_NAME; getAncestorOfClass returns null when there is no such ancestor, so
        // the field must sit inside a StatusPanel.
        Container status = SwingUtilities.getAncestorOfClass(StatusPanel.class, field);
        Component[] children = status.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (StatusPanel.STATUS_LABEL_NAME.equals(children[i].getName())) {
                return (JLabel) children[i];
            }
        }
        // Reached when the StatusPanel has no child with that name.
        throw new AssertionError("no status label");
    }

    /**
     * Types a value and leaves the field, as the user does.
     */
    private static void edit(final JTextField field, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Runs on the event thread and waits for it, so the model already holds the value
                // when edit returns.
                DialogRunner.type(field, text);
            }
        });
    }

    private static boolean hasValue(String xml, String attribute, String value) {
        // Accepts either quote style, as in maxSessions="300" or maxSessions='300'; the value is
        // escaped for the regex, the attribute name is used as given, and find matches anywhere in
        // the text.
        return Pattern.compile(attribute + "=[\"']" + Pattern.quote(value) + "[\"']").matcher(xml).find();
    }

    private static String policyXml(CpePanel panel) {
        return ((Policy) panel.getPolicyDomPolicy()).getXml();
    }

    private static String read(File file) throws Exception {
        // The file's bytes are decoded as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---- answering modal dialogs ----

    private interface PaneAnswer {
        /**
         * Receives the JOptionPane found inside the dialog named in answerOptionPane.
         */
        void answer(JOptionPane pane);
    }

    private static PaneAnswer choose(final int option) {
        return new PaneAnswer() {
            public void answer(JOptionPane pane) {
                // Setting the pane's value closes the dialog showing it, with that option as the
                // result, as a click on the matching button would.
                pane.setValue(new Integer(option));
            }
        };
    }

    /**
     * Waits on another thread for a dialog with the title and closes it; the reference holds the
     * dialog once it was seen.
     */
    private static AtomicReference answerDialog(final String title) {
        // Stays empty if no dialog with that title appeared; callers check it with assertNotNull.
        final AtomicReference seen = new AtomicReference();
        DialogRunner.answerNext(title, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                seen.set(dialog);
                // Disposing closes the modal dialog, so the call blocked behind it in the test can
                // go on.
                dialog.dispose();
            }
        });
        return seen;
    }

    private static void answerOptionPane(String title, final PaneAnswer answer) {
        DialogRunner.answerNext(title, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                answer.answer((JOptionPane) findShowing(dialog, JOptionPane.class));
            }
        });
    }

    private static void answerFileChooser(final File file) {
        // Both Save As tests expect the file chooser under this title.
        DialogRunner.answerNext(I18n.get("GUI", "UI.SavePolicyAs.title"), new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                JFileChooser chooser = (JFileChooser) findShowing(dialog, JFileChooser.class);
                chooser.setSelectedFile(file);
                // Ends the chooser as if its approve button had been pressed, with the file set
                // just before.
                chooser.approveSelection();
            }
        });
    }
}
