/*
 * Runs the editor's other entry points on the sample policy files and checks the windows each one
 * leaves behind. Each test calls a start, lets queued event-thread work finish through settle, and
 * then inspects the displayable frames that frames and onlyFrame return, or the tree nodes that
 * treeNode finds. Embedded shutdown mode is switched on once, before all tests. After every test
 * the focus manager is reset and all windows are disposed, so each test counts only its own
 * frames.
 */
package net.talvomex.cpe;

import static net.talvomex.gui.DialogRunner.click;
import static net.talvomex.gui.DialogRunner.find;
import static net.talvomex.gui.DialogRunner.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.multipanel.MultiCpeFrame;
import net.talvomex.cpe.multipanel.MultiCpeMain;
import net.talvomex.cpe.view.PolicyTree;
import net.talvomex.cpe.view.StateHandlingTreeNode;
import net.talvomex.gui.DialogRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The starts beside CpeMain, as their main methods run them on the sample policies: MultiCpeMain,
 * CpeDiff, DisposableCpeMain, CpeMainLeakTester, and the primeCpe() hooks for a launcher.
 */
public class OtherStartsTest {

    private static final String DEMO = "SchemaDev/CpeExamples/Demo.xml";

    private static final String DEMO_REVISED = "SchemaDev/CpeExamples/DemoRevised.xml";

    @BeforeClass
    public static void embedded() {
        // ShutdownManager.exit releases instead of ending the test's VM.
        ShutdownManager.setEmbeddedMode();
    }

    @After
    public void closeWindows() throws Exception {
        // Passing null installs a fresh default focus manager, so a focus owner left by an earlier
        // frame cannot reach a later test's focus-owner assertion.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(null);
        // Disposes every window the test opened, so frames() in the next test counts only that
        // test's frames.
        DialogRunner.disposeWindows();
    }

    @Test
    public void multiCpeMainOpensThePolicyInMultiCpeFrame() throws Exception {
        MultiCpeFrame frame = MultiCpeMain.startCpe(new String[] {"-b", DEMO});
        // Lets the start's queued event-thread work finish before showing state and the tree row
        // count are read.
        settle();
        assertTrue(frame.isShowing());
        // More than one row means the tree lists children under its root, not just the root node.
        assertTrue(((PolicyTree) find(frame, PolicyTree.class, 0)).getRowCount() > 1);
        // The name attribute of the root element tells which policy was loaded; the first sample's
        // is first.
        assertEquals("first", ((CpePanel) find(frame, CpePanel.class, 0)).getRootPolicyElement()
                .getTypeInstance("name").getValue());
    }

    @Test
    public void cpeDiffOpensTwoPoliciesReadOnlyWithTheirDifferencesMarked() throws Exception {
        // startCpe returns a status: 0 when both files open, 1 in the one-file case below.
        assertEquals(0, CpeDiff.startCpe(new String[] {"-b", DEMO, DEMO_REVISED}));
        // Both policies are merged into one CpeFrame, whose title carries the first file's name.
        CpeFrame frame = (CpeFrame) onlyFrame(CpeFrame.class);
        CpePanel panel = (CpePanel) find(frame, CpePanel.class, 0);
        assertEquals("Demo - Policy Editor", frame.getTitle());
        // The merged view is read-only.
        assertTrue(panel.getRootPolicyElement().isReadOnly());
        // maxSessions and gateway differ, the schedule is the same in both.
        assertTrue(treeNode(frame, "General").getStateDisplay().isMixed());
        assertTrue(treeNode(frame, "Network").getStateDisplay().isMixed());
        assertFalse(treeNode(frame, "Schedule").getStateDisplay().isMixed());
    }

    @Test
    public void cpeDiffWithOnePolicyEndsInTheErrorDialog() throws Exception {
        // The answer is registered before startCpe so that it is already waiting when the error
        // dialog with this title appears; disposing the dialog lets startCpe go on and return 1.
        DialogRunner.answerNext(I18n.getEx("UI.ResourceLoadingException.title"), new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                dialog.dispose();
            }
        });
        assertEquals(1, CpeDiff.startCpe(new String[] {"-b", DEMO}));
        // The failed start leaves no CpeFrame open.
        assertTrue(frames(CpeFrame.class).isEmpty());
    }

    @Test
    public void disposableCpeMainDisposeClosesThePolicyAndExitReturnsToTheLauncher() throws Exception {
        assertEquals(0, DisposableCpeMain.startCpe(new String[] {"-b", DEMO}));
        final CpeFrame frame = (CpeFrame) onlyFrame(CpeFrame.class);
        assertNotNull(find(frame, CpePanel.class, 0));

        // Dispose removes the panel but keeps the frame displayable, which is why its menus can
        // still be used below.
        click(menuItem(frame, I18n.get("GUI", "UI.DisposeMenuLabel")));
        assertNull(find(frame, CpePanel.class, 0));
        assertTrue(frame.isDisplayable());
        JMenu file = frame.getJMenuBar().getMenu(0);
        // After dispose, the first menu holds a single item.
        assertEquals(1, file.getItemCount());

        // Stands in for a launcher waiting on the editor; it needs its own thread because the Exit
        // click below runs on this one.
        Thread launcher = new Thread() {
            public void run() {
                ShutdownManager.blockUntilExit();
            }
        };
        launcher.start();
        click(menuItem(frame, I18n.get("GUI", "UI.ExitMenuLabel")));
        // Waits at most 10 seconds. If Exit did not release blockUntilExit, the thread is still
        // alive and the next assertion fails instead of the test hanging.
        launcher.join(10000);
        assertFalse("blockUntilExit returned", launcher.isAlive());
        assertFalse(frame.isDisplayable());
    }

    @Test
    public void cpeMainLeakTesterOpensAndDisposesAPanel() throws Exception {
        // main does not return the frame, so the frame is found among the open frames after
        // settle.
        CpeMainLeakTester.main(new String[] {"-b", DEMO});
        settle();
        final JFrame frame = (JFrame) onlyFrame(JFrame.class);
        final CpePanel panel = (CpePanel) find(frame, CpePanel.class, 0);
        assertTrue(panel.isShowing());
        // The closing event is dispatched on the event thread, and invokeAndWait waits for its
        // handlers, so the assertions below see the finished close.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertFalse(frame.isDisplayable());
        // After the close the panel has no parent and nothing owns focus, so neither the frame nor
        // the focus manager still points at it.
        assertNull(panel.getParent());
        assertNull(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    @Test
    public void primeCpeOfEachStartRunsToItsEndAndLeavesNoWindow() throws Exception {
        // A snapshot of the displayable frames. List equality compares frames one by one, so
        // priming may neither add a frame nor dispose one.
        List before = frames(Frame.class);
        CpeMain.primeCpe();
        MultiCpeMain.primeCpe();
        CpeDiff.primeCpe();
        DisposableCpeMain.primeCpe();
        settle();
        assertEquals(before, frames(Frame.class));
    }

    // ---- windows ----

    /** Lets the tasks the starts queued on the event thread run. */
    private static void settle() throws Exception {
        // An empty task: invokeAndWait returns only after everything queued before it on the event
        // thread has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Settles first, then asserts that exactly one displayable frame of the type exists and
     * returns it.
     */
    private static Frame onlyFrame(Class type) throws Exception {
        settle();
        List frames = frames(type);
        assertEquals(1, frames.size());
        return (Frame) frames.get(0);
    }

    private static List frames(Class type) {
        List result = new ArrayList();
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // Frame.getFrames also returns frames that were already disposed, so only displayable
            // ones are counted.
            if (type.isInstance(frames[i]) && frames[i].isDisplayable()) {
                result.add(frames[i]);
            }
        }
        return result;
    }

    private static StateHandlingTreeNode treeNode(Frame frame, String label) {
        PolicyTree tree = (PolicyTree) find(frame, PolicyTree.class, 0);
        // Only visible rows are searched, so the label must be on an expanded path; the first node
        // whose toString equals the label is returned.
        for (int i = 0; i < tree.getRowCount(); i++) {
            Object node = tree.getPathForRow(i).getLastPathComponent();
            if (label.equals(node.toString())) {
                return (StateHandlingTreeNode) node;
            }
        }
        throw new AssertionError("no tree node " + label);
    }
}
