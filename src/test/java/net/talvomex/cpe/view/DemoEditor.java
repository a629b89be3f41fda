package net.talvomex.cpe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.talvomex.cpe.CpeFrame;
import net.talvomex.cpe.CpeMain;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.ShutdownManager;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.gui.DialogRunner;

/**
 * Test support: the editor as CpeMain starts it (CpeFrame around a CpePanel) on a copy of a
 * sample policy, found and driven through its own components and actions. Modal dialogs are
 * answered on the event thread while the action that opened them waits.
 */
class DemoEditor {

    static final String DEMO = "SchemaDev/CpeExamples/Demo.xml";

    static final String DEMO_REVISED = "SchemaDev/CpeExamples/DemoRevised.xml";

    static {
        // ShutdownManager.exit releases instead of ending the test's VM.
        ShutdownManager.setEmbeddedMode();
    }

    final File file;

    final CpeFrame frame;

    final CpePanel panel;

    private DemoEditor(File file, CpeFrame frame) {
        this.file = file;
        this.frame = frame;
        this.panel = (CpePanel) DialogRunner.find(frame.getContentPane(), CpePanel.class, 0);
    }

    /**
     * Copies a sample policy into the folder and opens the copy as CpeMain does, with the
     * configuration folder left alone (-b) and the other options given.
     */
    static DemoEditor open(File folder, String samplePolicy, String... options) throws Exception {
        File copy = new File(folder, new File(samplePolicy).getName());
        Files.copy(new File(samplePolicy).toPath(), copy.toPath());
        return openFile(copy, options);
    }

    /** Opens the policy file as CpeMain does, with -b and the other options given. */
    static DemoEditor openFile(File policy, String... options) throws Exception {
        List before = Arrays.asList(Frame.getFrames());
        List args = new ArrayList(Arrays.asList(options));
        args.add(0, "-b");
        args.add(policy.getPath());
        assertEquals(0, CpeMain.startCpe((String[]) args.toArray(new String[args.size()])));
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof CpeFrame && frames[i].isDisplayable() && !before.contains(frames[i])) {
                flush();
                return new DemoEditor(policy, (CpeFrame) frames[i]);
            }
        }
        throw new AssertionError("no editor window");
    }

    void close() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    /** The policy as the editor would save it now. */
    String xml() {
        return ((Policy) panel.getPolicyDomPolicy()).getXml();
    }

    String savedXml() throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Shows the node of the element in the navigation tree and its form. */
    void select(final String fullyQualifiedName) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                panel.setSelectedNode(fullyQualifiedName);
            }
        });
        flush();
    }

    ListPolicyElementController list(String fullyQualifiedName) {
        ListPolicyElement list = (ListPolicyElement) panel.getRootPolicyElement()
                .getElementByFullyQualifiedName(fullyQualifiedName);
        assertNotNull(fullyQualifiedName, list);
        return list.getController();
    }

    static JTable table(ListPolicyElementController list) {
        return (JTable) DialogRunner.find(list.getView(), JTable.class, 0);
    }

    /** The toolbar button of the list that carries the action. */
    static AbstractButton button(ListPolicyElementController list, Action action) {
        List buttons = new ArrayList();
        collect(list.getView(), AbstractButton.class, buttons);
        for (int i = 0; i < buttons.size(); i++) {
            if (((AbstractButton) buttons.get(i)).getAction() == action) {
                return (AbstractButton) buttons.get(i);
            }
        }
        throw new AssertionError("no button for " + action.getValue(Action.NAME));
    }

    /** The values of a column in the order the table shows its rows. */
    static List column(JTable table, String header) {
        int column = columnIndex(table, header);
        List values = new ArrayList();
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(text(table.getValueAt(row, column)));
        }
        return values;
    }

    /** A cell's value as the table shows it. */
    static String text(Object value) {
        if (value instanceof PolicyElement) {
            return String.valueOf(((PolicyElement) value).getRenderingValue().renderValue());
        }
        return String.valueOf(value);
    }

    /** The view index of the column with the header. */
    static int columnIndex(JTable table, String header) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (header.equals(table.getColumnModel().getColumn(i).getHeaderValue())) {
                return i;
            }
        }
        throw new AssertionError("no column " + header);
    }

    /** Selects the view row whose cell in the column shows the value. */
    static void selectRow(JTable table, String header, String value) {
        int row = column(table, header).indexOf(value);
        assertTrue(value + " in " + column(table, header), row >= 0);
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /** The text field next to the label, as the forms lay them out. */
    static JTextField field(Container c, String label) {
        JTextField field = field(c, label, false);
        assertNotNull("field " + label, field);
        return field;
    }

    private static JTextField field(Container c, String label, boolean labelSeen) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText())) {
                labelSeen = true;
            } else if (labelSeen && children[i] instanceof JTextField) {
                return (JTextField) children[i];
            } else if (children[i] instanceof Container) {
                JTextField found = field((Container) children[i], label, labelSeen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types a value and leaves the field, as the user does. */
    static void type(JTextField field, String text) {
        field.setText(text);
        FocusListener[] listeners = field.getFocusListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
    }

    static void collect(Container c, Class type, List found) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                collect((Container) children[i], type, found);
            }
        }
    }

    // ---- the event thread and modal dialogs ----

    static void onEdt(Runnable r) throws Exception {
        DialogRunner.onEdt(r);
    }

    /** Lets the tasks queued on the event thread run. */
    static void flush() throws Exception {
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Runs the opener on the event thread and answers the modal dialogs it opens, one after the
     * other, each on the event thread; returns when the opener has returned.
     */
    static void answer(final Runnable opener, DialogRunner.Answer... answers) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    opener.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        for (int a = 0; a < answers.length; a++) {
            final JDialog dialog = showingDialog();
            assertNotNull("dialog " + (a + 1) + " opens", dialog);
            final DialogRunner.Answer answer = answers[a];
            onEdt(new Runnable() {
                public void run() {
                    try {
                        answer.answer(dialog);
                    } catch (Exception e) {
                        failure[0] = e;
                        dialog.setVisible(false);
                    }
                }
            });
            assertTrue("dialog " + (a + 1) + " closes", !dialog.isShowing());
        }
        assertTrue("the action ends", done.await(20, TimeUnit.SECONDS));
        flush();
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        } else if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }

    /** Waits up to 20 seconds for a modal dialog to show. */
    private static JDialog showingDialog() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++) {
                if (windows[w] instanceof JDialog && windows[w].isShowing() && ((JDialog) windows[w]).isModal()) {
                    return (JDialog) windows[w];
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Presses the option pane button with the text UIManager gives under the key. */
    static DialogRunner.Answer press(final String buttonTextKey) {
        return new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                AbstractButton button = DialogRunner.button(dialog, UIManager.getString(buttonTextKey));
                assertNotNull(buttonTextKey, button);
                button.doClick();
            }
        };
    }

    /** The message of the option pane in the dialog. */
    static String message(JDialog dialog) {
        return String.valueOf(((JOptionPane) DialogRunner.find(dialog, JOptionPane.class, 0)).getMessage());
    }
}
