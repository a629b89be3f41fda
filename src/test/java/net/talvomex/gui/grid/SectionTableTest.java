/*
 * Drives a SectionTable over a five-row, one-column model through its insert, rename and clear
 * actions and its moveRowUp method. After each step it checks both the rows the table shows and
 * the grouping events the model reports. setUp builds the model, registers a listener that appends
 * each event to events as a short string, and shows the table in a frame; tearDown disposes that
 * frame. Actions are fired through runAction, whose DialogRunner.Answer fills in the dialog the
 * action opens, while checks on table state run inside onEdt.
 */
package net.talvomex.gui.grid;

import static net.talvomex.gui.DialogRunner.button;
import static net.talvomex.gui.DialogRunner.find;
import static net.talvomex.gui.DialogRunner.onEdt;
import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import net.talvomex.gui.DialogRunner;
import net.talvomex.gui.StandardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The section table as the editor's ordered lists use it: named sections inserted, renamed, moved
 * and cleared, each reported to the section listeners.
 */
public class SectionTableTest {

    private JFrame frame;
    private DefaultTableModel data;
    private SectionTable table;
    /**
     * Grouping events in arrival order, as strings such as "added Later@2". The test compares the
     * whole list at the end, so an extra or reordered event fails it; each test method gets a new
     * instance, so runs stay apart.
     */
    private final List events = new ArrayList();

    @Before
    public void setUp() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Five rows, a to e, under the single column Rule, which rows() looks up by that
                // name.
                data = new DefaultTableModel(new Object[][] {{"a"}, {"b"}, {"c"}, {"d"}, {"e"}}, new Object[] {"Rule"});
                SectionTableModel model = new SectionTableModel(data);
                model.addSectionGroupingListener(new SectionGroupingListener() {
                    public void sectionAdded(RowSection section) {
                        // The @ suffix records the section's start index, so the events list also
                        // checks where each section begins or moves to.
                        events.add("added " + section.getName() + "@" + section.getStartIndex());
                    }
                    public void sectionRemoved(RowSection section) {
                        events.add("removed " + section.getName());
                    }
                    public void sectionMoved(RowSection section) {
                        events.add("moved " + section.getName() + "@" + section.getStartIndex());
                    }
                    public void sectionRenamed(RowSection section) {
                        events.add("renamed " + section.getName());
                    }
                    public void groupsReset() {
                        events.add("reset");
                    }
                });
                table = new SectionTable(model);
                frame = new JFrame("sections");
                frame.getContentPane().add(new JScrollPane(table));
                frame.setSize(400, 300);
                frame.setVisible(true);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    /**
     * Fires the table's action for key with a null event inside runAndAnswer, so that answer can
     * fill in whatever dialog the action opens.
     */
    private void runAction(final String key, DialogRunner.Answer answer) throws Exception {
        runAndAnswer(new Runnable() {
            public void run() {
                table.getActionMap().get(key).actionPerformed(null);
            }
        }, answer);
    }

    /** Types the name into the name dialog and presses OK. */
    private static DialogRunner.Answer name(final String name) {
        // Both steps act on the dialog handed in, so the same Answer can also finish a dialog that
        // is still open after a refused entry, as the rename step does.
        return new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                ((JTextField) find(dialog, JTextField.class, 0)).setText(name);
                ((StandardDialog) dialog).getAction("ok").actionPerformed(null);
            }
        };
    }

    private List rows() {
        List rows = new ArrayList();
        // The view index is looked up by the Rule identifier rather than assumed to be 0. Section
        // rows are read as well, which is why a section's name shows up among the row values.
        int column = table.getColumnModel().getColumnIndex("Rule");
        for (int row = 0; row < table.getRowCount(); row++)
            rows.add(String.valueOf(table.getValueAt(row, column)));
        return rows;
    }

    @Test(timeout = 60000)
    public void sectionsAreInsertedRenamedMovedAndCleared() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // With no sections yet, clearing is disabled.
                assertFalse(table.getActionMap().get(SectionTable.CLEAR_SECTIONS_ACTION).isEnabled());
                // Selecting view row 2, which holds c, makes the inserted section start there;
                // this gives the event "added Later@2".
                table.getSelectionModel().setSelectionInterval(2, 2);
            }
        });
        runAction(SectionTable.INSERT_SECTION_ACTION, name("Later"));
        onEdt(new Runnable() {
            public void run() {
                // a and b stay on the root, the new section holds c, d, e
                assertEquals("[a, b, Later, c, d, e]", rows().toString());
                // Row 2 is now the section's own row, and selecting it enables renaming.
                table.getSelectionModel().setSelectionInterval(2, 2);
                assertTrue(table.getActionMap().get(SectionTable.RENAME_SECTION_ACTION).isEnabled());
            }
        });
        runAction(SectionTable.RENAME_SECTION_ACTION, new DialogRunner.Answer() {
            public void answer(JDialog dialog) throws Exception {
                JTextField field = (JTextField) find(dialog, JTextField.class, 0);
                field.setText("");
                ((StandardDialog) dialog).getAction("ok").actionPerformed(null);
                assertTrue("an empty name is refused", dialog.isVisible());
                // The same dialog, still open, is then answered with a valid name, which yields
                // the single "renamed Last" event.
                name("Last").answer(dialog);
            }
        });
        onEdt(new Runnable() {
            public void run() {
                assertEquals("[a, b, Last, c, d, e]", rows().toString());
                // row c moves up out of its section: the section starts one row later
                assertTrue(table.moveRowUp(3));
                // The model reports a data change. Tree row 3, now the Last section's own row, is
                // then expanded so that d and e are listed under it again.
                data.fireTableDataChanged();
                table.getTree().expandRow(3);
                assertEquals("[a, b, c, Last, d, e]", rows().toString());
            }
        });
        runAction(SectionTable.CLEAR_SECTIONS_ACTION, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                // Confirms with the button whose label is the look and feel's Yes text, so the
                // click does not depend on a fixed word.
                button(dialog, UIManager.getString("OptionPane.yesButtonText")).doClick();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                assertEquals("[a, b, c, d, e]", rows().toString());
                assertTrue(table.getSectionTableModel().getSections().isEmpty());
                // Clearing reports one reset rather than a removed event for each section.
                assertEquals("[added Later@2, renamed Last, moved Last@3, reset]", events.toString());
            }
        });
    }
}
