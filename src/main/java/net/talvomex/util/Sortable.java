package net.talvomex.util;

import java.util.List;

import javax.swing.table.TableColumn;

/**
 * An indicator interface to allow models to indicate they are sortable.
 */

public interface Sortable
{
    /**
     * Column arguments are TableColumns, but isSortedAscending takes a model column index.
     */
    public void sortDescending(TableColumn column);

    public void sortAscending(TableColumn column);

    public void clearSortColumns();

    public void addSortColumn(TableColumn column, boolean isAscending);

    public boolean isSortedAscending(int modelColumn);

    public void sort();

    public List getSortedColumns();
}
