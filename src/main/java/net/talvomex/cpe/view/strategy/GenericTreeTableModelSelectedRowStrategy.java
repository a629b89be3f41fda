/*
 * Maps rows between the view of a tree table and the underlying model, passing indexes through the
 * view's filter model whenever one is present. On each table-model event it saves the table's
 * expansion memento, forwards the event to the tree model and then restores the memento. Sorting
 * requests do nothing here, and the data always reports itself as unsorted. Grouping is read from
 * the tree model.
 */
package net.talvomex.cpe.view.strategy;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.talvomex.cpe.plugins.tableFilter.FilterTableModel;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.cpe.view.ListPolicyElementTableModel;
import net.talvomex.gui.grid.GenericTreeTable;
import net.talvomex.gui.grid.GenericTreeTableModel;

public abstract class GenericTreeTableModelSelectedRowStrategy extends UnsortedSelectedRowStrategy implements TableModelListener {

    GenericTreeTable table;

    public GenericTreeTableModelSelectedRowStrategy(GenericTreeTable t, ListPolicyElementController c) {
        super(c);
        this.table = t;
    }

    /**
     * Determine the actual row to be modified.
     * In cases of a sorted modle, this row will differ from
     * the view row.
     */
    public int[] getModelRow(int visibleRow) {
        // One visible row can map to several model rows. Each entry in the array is then
        // translated from the table's index into the filter model's underlying index.
        int modelRow[] = table.getModelRow(visibleRow);
        FilterTableModel filterTableModel = controller.getView().getFilterTableModel();
        if (filterTableModel != null) {
            for (int i = 0; i < modelRow.length; i++) {
                modelRow[i] = filterTableModel.getModelIndex(modelRow[i]);
            }
        }

        return modelRow;
    }

    /**
     * Notification that modification has occurred.
     * update the specified model row with the new information.
     */
    public void updateModel(ListPolicyElementTableModel model, int row) {
        // Changes are always pushed to the model by row, whether or not any sorting is active.
        model.elementMayHaveChanged(row);
    }



    // implementation of listener interface
    public void tableChanged(TableModelEvent tableModelEvent) {
        GenericTreeTableModel theModel = table.getTheModel();
        GenericTreeTable.ExpansionMemento memento = table.getTableMemento();
        // The memento must be read before the event is forwarded, so that the expansion state from
        // before the update can be restored after the model reacts.
        theModel.tableChanged(tableModelEvent);
        table.setTableMemento(memento);

    }

    /**
     * get the visible index of the model row.
     */
    public int getVisibleRow(int row) {
        // Stays -1 when no visible row holds the requested index, for example when the row is
        // filtered out or sits inside a collapsed part of the tree.
        int index = -1;

        int filteredRow = row;
        FilterTableModel filterTableModel = controller.getView().getFilterTableModel();
        if (filterTableModel != null) {
            // The filter mapping comes first because the table's model row indexes refer to the
            // filtered model.
            filteredRow = filterTableModel.getVisibleIndex(row);
        }
        // This is a linear scan over every visible row, and the first match wins.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (filteredRow == table.getModelRowIndex(i)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public boolean isDataSorted() {
        return false;
    }


    public boolean isDataGrouped() {
        return table.getTheModel().doGroupsExist();
    }

    // nothing to sort
    public void sortAscending(int col) {

    }
    public void removeSorting() {

    }
    public void sort(int col, boolean asc) {

    }
    public String getCurrentSorting() {
        return null;
    }
}
