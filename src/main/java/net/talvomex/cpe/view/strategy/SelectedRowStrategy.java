package net.talvomex.cpe.view.strategy;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.view.ListPolicyElementTableModel;

/**
 * Determines what model row associates with the particular view rows. This
 * decouples the view from possibly a sorted table.
 *
 */
public interface SelectedRowStrategy {

    /**
     * Determine the actual row to be modified.
     * In cases of a sorted modle, this row will differ from
     * the view row.
     */
    public int[] getModelRow(int row);

    /**
     * Notification that modification has occurred.
     * update the specified model row with the new information.
     */
    public void updateModel(ListPolicyElementTableModel model, int row);

    /**
     * get the visible index of the model row.
     */
    public int getVisibleRow(int row);


    /**
     * has the data been sorted.
     */
    public boolean isDataSorted();

    /**
     * has the data been grouped?
     */
    public boolean isDataGrouped();

    /**
     * sort the column ascending.
     */
    public void sortAscending(int col);

    /**
     * remove the current sort
     */
    public void removeSorting();

    /**
     * sort the view column with the specified direction.
     */
    public void sort(int viewColumn, boolean ascending);


    /**
     * Retrieve a string representation of the current sorting scheme
     */
    public String getCurrentSorting();

    /**
     * add the new element
     */
    public int add(CompositePolicyElement elem);

    /**
     * remove the rows indicated by the view rows.
     */
    public void remove(int viewRows[]);

    /**
     * retrieve model rows which can be removed.
     */
    public int[] getRemovableModelRows(int[] viewRows);

    /**
     * remove the specified view rows.
     */
    public boolean removeViewRows(int viewRows[]);

    /**
     * Move from source row to destination row
     */
    public void move(int sourceRow, int destinationRow);
    
    /**
     * refresh the model info where applicable
     */
    public void refreshTableModel();

    /**
     * The strategies shown differ here: the unsorted one always returns true, the grid one returns
     * false while sorted or grouped, and the sorted one always returns false.
     */
    public boolean shouldEnableMoveUp();
    public boolean shouldEnableMoveDown();
    /**
     * The strategies shown return false as soon as one selected element reports that it cannot be
     * deleted; an empty selection gives true.
     */
    public boolean shouldEnableRemove();

}
