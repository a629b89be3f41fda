package net.talvomex.cpe.view.strategy;

import java.util.List;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.cpe.view.ListPolicyElementTableModel;

/**
 * Determines what model row associates with the particular
 * view row.
 */
public class UnsortedSelectedRowStrategy implements SelectedRowStrategy {

    int rowArray[] = new int[1];
    protected ListPolicyElementController controller;

    public UnsortedSelectedRowStrategy(ListPolicyElementController c) {
        this.controller = c;
    }

    /**
     * Determine the actual row to be modified.
     * In cases of a sorted modle, this row will differ from
     * the view row.
     */
    public int[] getModelRow(int row) {
        // View and model rows are identical here; a new array is returned on every call.
        return new int[]{row};
    }

    /**
     * Notification that modification has occurred.
     * update the specified model row with the new information.
     */
    public void updateModel(ListPolicyElementTableModel model, int row) {
    }

    public int[] getRemovableModelRows(int[] viewRows) {
        // The controller's selection is used directly, since view and model order coincide.
        return controller.getSelectedRows();
    }


    /**
     * get the visible index of the model row.
     */
    public int getVisibleRow(int row) {
        return row;
    }


    public boolean isDataSorted() {
        return false;
    }

    public boolean isDataGrouped() {
        return false;
    }

    // nothing to sort
    public void sortAscending(int col) {

    }
    public void removeSorting() {

    }
    public void sort(int col, boolean asc) {
        
    }
    /**
     * Null, not an empty string, means no sorting; callers must allow for null.
     */
    public String getCurrentSorting() {
        return null;
    }


    /**
     * add the new element
     */
    public int add(CompositePolicyElement elem) {
        ListPolicyElementController c = controller;
        return c.getTableModel().add(c.getAddPosition(), elem);
    }


    /**
     * remove the rows indicated by the view rows.
     * Not to be used with sorted models.
     */
    public void remove(int viewRows[]) { }

    /**
     * Move from source row to destination row
     */
    public void move(int opRow, int toRow) {
        // Both rows go through getModelRow, so subclass filter or tree mapping applies. Pairs are
        // moved index by index, stopping at the shorter array.
        int opModelRow[] = getModelRow(opRow);
        int toModelRow[] = getModelRow(toRow);
        for (int i = 0; i < opModelRow.length && i < toModelRow.length; i++) {
            int from = opModelRow[i];
            int to = toModelRow[i];
            controller.getTableModel().move(from, to);
        }
        
    }
    

    public void refreshTableModel() { 
    }

    /**
     * Always true here; subclasses override this to disable moving when sorted.
     */
    public boolean shouldEnableMoveUp() {
        return true;
    }

    public boolean shouldEnableMoveDown() {
        return true;
    }

    public boolean shouldEnableRemove() {
        // Unchecked cast of the controller's selection. One non-deletable element blocks removal,
        // and an empty selection allows it.
        List<CompositePolicyElement> l = (List<CompositePolicyElement>) controller.getSelectedElements();
        for (CompositePolicyElement compositePolicyElement : l) {
            if (!compositePolicyElement.canDelete()) {
                return false;
            }
        }
        
        return true;
    }

    public boolean removeViewRows(int[] viewRows) {
        return false;
    }


}
