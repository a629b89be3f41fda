package net.talvomex.cpe.view.strategy;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.plugins.tableFilter.FilterTableModel;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.cpe.view.ListPolicyElementTableModel;
import net.talvomex.cpe.view.ListPolicyElementView;
import net.talvomex.util.SortedTableModel;

/**
 * Determines what model row associates with the particular
 * view row.
 */
public class SortedTableModelSelectedRowStrategy implements SelectedRowStrategy {

    public SortedTableModel sortedTableModel;
    private ListPolicyElementView view;
    /**
     * Single-element array reused by getModelRow, so each call overwrites the array returned by
     * the previous call.
     */
    private int modelRowArray[];

    public SortedTableModelSelectedRowStrategy(SortedTableModel model, ListPolicyElementView v) {
        this.sortedTableModel = model;
        this.view = v;
        modelRowArray = new int[1];
    }

    /**
     * Determine the actual row to be modified.
     * In cases of a sorted modle, this row will differ from
     * the view row.
     */
    public int[] getModelRow(int visibleRow) {
        // return the sorted model index
        modelRowArray[0] = sortedTableModel.getModelIndex(visibleRow);

        // The view row is mapped through the sorted model first, then through the filter model
        // when a filter is active.
        FilterTableModel filterTableModel = view.getFilterTableModel();
        if (filterTableModel != null) {
            modelRowArray[0] = filterTableModel.getModelIndex(modelRowArray[0]);
        }

        return modelRowArray;
    }

    /**
     * get the visible index of the model row.
     */
    public int getVisibleRow(int row) {
        // Reverse order of getModelRow: the filter model first if present, then the sorted model.
        int index = row;
        FilterTableModel filterTableModel = view.getFilterTableModel();
        if (filterTableModel != null) {
            index = filterTableModel.getVisibleIndex(index);
        }
        return sortedTableModel.getVisibleIndex(index);
    }



    /**
     * Notification that modification has occurred.
     * Update the specified model row with the new information.
     */
    public void updateModel(ListPolicyElementTableModel model, int row) {

            // this will throw off the cached model
            // see if it is valid for future use
            // require refresh only for those column elements that depend
            // specifically on saved values.
            if (sortedTableModel.getSortColumn() >= 0) {
                // A refresh happens whenever a column is sorted; unsorted (-1) skips it.
                model.elementMayHaveChanged(row);
            }
    }

    public int[] getRemovableModelRows(int[] viewRows) {
        // The view's selection is returned as is, with no sorted or filter mapping.
        return view.getSelectedRows();
    }


    public boolean isDataSorted() {
        // A sort column of -1 means unsorted.
        return sortedTableModel.getSortColumn() != -1;
    }

    public boolean isDataGrouped() {
        // sorted and grouped are mutually exclusive
        return false;
    }

    public void sortAscending(int col) {
        sortedTableModel.sortAscending(col);
    }
    public void removeSorting() {
        sortedTableModel.resetSortColumn();
    }

    public void sort(int col, boolean asc) {
        // The view column index is converted to a model index, and the data is re-sorted at once.
        col = view.getColumnModel().getColumn(col).getModelIndex();

        sortedTableModel.addSortColumn(col, asc);
        sortedTableModel.sort();
    }


    public String getCurrentSorting() {
        StringBuffer retValue = new StringBuffer();

        TableColumnModel columnModel = view.getColumnModel();

        Iterator iterator = sortedTableModel.getSortedColumns().iterator();
        while (iterator.hasNext()) {
            // Entries are looked up by model index. The output format is "identifier:asc" or
            // "identifier:desc", joined by commas, and is empty when there are no sorted columns.
            int col = ((TableColumn) iterator.next()).getModelIndex();

            retValue.append(getColumnIdentifier(columnModel, col));
            retValue.append(":");
            if (sortedTableModel.isSortedAscending(col)) {
                retValue.append("asc");
            } else {
                retValue.append("desc");
            }

            if (iterator.hasNext()) {
                retValue.append(",");
            }
        }

        return retValue.toString();
    }


    public int add(CompositePolicyElement elem) {
        // The view's controller must be a ListPolicyElementController, or this cast fails.
        ListPolicyElementController c = (ListPolicyElementController) view.getController();
        return c.getTableModel().add(c.getAddPosition(), elem);
    }


    /**
     * remove the rows indicated by the view rows.
     * Not to be used with sorted models.
     */
    public void remove(int viewRows[]) { }

    /**
     * Move from source row to destination row
     * not to be used with sorted models
     */
    public void move(int sourceRow, int destinationRow) {  }
    

    public void refreshTableModel() {  }

    /**
     * there are no items to move.
     */
    public boolean shouldEnableMoveUp() { return false; }

    /**
     * there are no items to move.
     */
    public boolean shouldEnableMoveDown() { return false; }

    public boolean shouldEnableRemove() {
        // remove is not displayed normally
        // but is determined by the individual items
        // selected.
        int[] selectedViewRows = view.getSelectedViewRows();
        for (int i = 0; i < selectedViewRows.length; i++) {
            CompositePolicyElement element = (CompositePolicyElement)sortedTableModel.getIdentityAt(selectedViewRows[i]);
            
            if (!element.canDelete()) {
                return false;
            }
        }

        return true;
    }

    /**
     * not to be used with sorted models
     */
    public boolean removeViewRows(int[] viewRows) {
        return false;
    }


    /**
     * Returns the identifier of the first column with this model index, or an empty string when no
     * column in the model has it.
     */
    private String getColumnIdentifier(TableColumnModel columnModel, int col) {
        Enumeration elements = columnModel.getColumns();
        while (elements.hasMoreElements()) {
            TableColumn column = (TableColumn) elements.nextElement();
            if (column.getModelIndex() == col) {
                return column.getIdentifier().toString();
            }
        }
        return "";
    }

}
