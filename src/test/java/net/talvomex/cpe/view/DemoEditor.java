package net.talvomex.cpe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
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
        DialogRunner.collect(list.getView(), AbstractButton.class, buttons);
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
        JTextField field = DialogRunner.field(c, label);
        assertNotNull("field " + label, field);
        return field;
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
