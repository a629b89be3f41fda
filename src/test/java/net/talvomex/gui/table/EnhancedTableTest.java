/*
 * Checks that EnhancedTable keeps rows selected by record rather than by position. The first test
 * uses NameModel, where a row's primary key is its name, and reorders, removes and inserts names
 * before firing a data change. The second test launches the class's own main example and drives it
 * with a button click, a header click and a double click.
 */
package net.talvomex.gui.table;

import static net.talvomex.gui.DialogRunner.onEdt;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * The enhanced table keeps its selection on the same records, by primary key, when its model
 * changes.
 */
public class EnhancedTableTest {

    /** One column of names; each name is its row's primary key. */
    static class NameModel extends AbstractTableModel implements SelectionTrackable {
        /**
         * The names are unique, so as primary keys each one picks out a single row. The list is
         * mutable so the test can reorder it in place.
         */
        List names = new ArrayList(Arrays.asList(new String[] {"ant", "bee", "cat", "dog"}));

        public int getRowCount() {
            return names.size();
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int row, int column) {
            return names.get(row);
        }

        public boolean isSelectionTrackingSupported() {
            return true;
        }

        /**
         * The key is the row's value itself, so after a change the table can find each selected
         * record again by its name.
         */
        public Object getPrimaryKey(int row) {
            return names.get(row);
        }
    }

    /**
     * Reads column 0 of each selected view row, in view order.
     */
    private static List selectedNames(EnhancedTable table) {
        List selected = new ArrayList();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            selected.add(table.getValueAt(rows[i], 0));
        return selected;
    }

    @Test
    public void selectionFollowsItsRecordsAcrossModelChanges() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                NameModel model = new NameModel();
                EnhancedTable table = new EnhancedTable(model);
                table.getSelectionModel().setSelectionInterval(1, 2);
                assertEquals("[bee, cat]", selectedNames(table).toString());

                // Reversed, the list is dog, cat, bee, ant. Cat moves to row 1 and bee to row 2,
                // so both stay selected and the first selected index is 1.
                Collections.reverse(model.names);
                model.fireTableDataChanged();
                assertEquals("[cat, bee]", selectedNames(table).toString());
                assertEquals(1, table.getSelectedRows()[0]);

                // a removed record leaves the selection; the others stay selected
                model.names.remove("cat");
                // After cat is removed and eel is inserted at the front, the list is eel, dog,
                // bee, ant. Bee is now the only selected row, at index 2.
                model.names.add(0, "eel");
                model.fireTableDataChanged();
                assertEquals("[bee]", selectedNames(table).toString());
                assertEquals(2, table.getSelectedRow());
            }
        });
    }

    /**
     * The example's table keeps the selected row through fireTableChanged; after a header sort
     * a double click names the row clicked.
     */
    @Test(timeout = 60000)
    public void theExampleKeepsItsSelectionAndNamesTheRowDoubleClicked() throws Exception {
        EnhancedTable.main(new String[0]);
        // Takes the newest frame, relying on main having just opened it.
        final Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
        final EnhancedTable table = (EnhancedTable) DialogRunner.find(frame, EnhancedTable.class, 0);
        try {
            onEdt(new Runnable() {
                public void run() {
                    table.setRowSelectionInterval(1, 1);
                    // The selection must survive the model event this button triggers.
                    DialogRunner.button(frame, "fireTableChanged").doClick();
                    assertEquals("[Ostrander]", selectedNames(table).toString());

                    Rectangle header = table.getTableHeader().getHeaderRect(0);
                    // A single left click inside the first header cell. Afterwards Kessler is in
                    // row 0, which shows that the click re-sorted the rows.
                    table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(),
                            MouseEvent.MOUSE_CLICKED, 0, 0, header.x + 5, header.y + 5, 1, false, MouseEvent.BUTTON1));
                    assertEquals("Kessler", table.getValueAt(0, 0));
                    table.setRowSelectionInterval(0, 0);
                }
            });
            DialogRunner.runAndAnswer(new Runnable() {
                public void run() {
                    Rectangle cell = table.getCellRect(0, 0, true);
                    // A click count of 2 makes this a double click on row 0, which should open a
                    // message dialog naming that row.
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5,
                            cell.y + 5, 2, false, MouseEvent.BUTTON1));
                }
            }, new DialogRunner.Answer() {
                public void answer(JDialog dialog) {
                    JOptionPane pane = (JOptionPane) DialogRunner.find(dialog, JOptionPane.class, 0);
                    assertEquals("Tobin Kessler", pane.getMessage());
                    dialog.dispose();
                }
            });
        } finally {
            // Runs even when an assertion fails, so the example's frame does not outlive the test.
            frame.dispose();
        }
    }
}
