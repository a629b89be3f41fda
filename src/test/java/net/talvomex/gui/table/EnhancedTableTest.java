package net.talvomex.gui.table;

import static net.talvomex.gui.DialogRunner.onEdt;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.junit.Test;

/**
 * The enhanced table keeps its selection on the same records, by primary key, when its model
 * changes.
 */
public class EnhancedTableTest {

    /** One column of names; each name is its row's primary key. */
    static class NameModel extends AbstractTableModel implements SelectionTrackable {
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

        public Object getPrimaryKey(int row) {
            return names.get(row);
        }
    }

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

                Collections.reverse(model.names);
                model.fireTableDataChanged();
                assertEquals("[cat, bee]", selectedNames(table).toString());
                assertEquals(1, table.getSelectedRows()[0]);

                // a removed record leaves the selection; the others stay selected
                model.names.remove("cat");
                model.names.add(0, "eel");
                model.fireTableDataChanged();
                assertEquals("[bee]", selectedNames(table).toString());
                assertEquals(2, table.getSelectedRow());
            }
        });
    }
}
