/*
 * Specialises the tree-table strategy for a grid whose model supports sorting and grouping. Data
 * counts as sorted whenever any column is grouped or sorted, and that turns off move up and move
 * down. Sort requests are delegated to the grid model. The current scheme is reported as a
 * comma-separated string of column identifiers and directions.
 */
package net.talvomex.cpe.view.strategy;

import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.SortableTableColumn;

public class GridTableModelSelectedRowStrategy extends GenericTreeTableModelSelectedRowStrategy {

    public GridTableModelSelectedRowStrategy(GridTable grid, ListPolicyElementController c) {
        super(grid, c);

    }

    private GridTable getGridTable() {
        // This cast holds because the only constructor accepts a GridTable.
        return (GridTable) super.table;
    }

    public boolean isDataSorted() {
        // Grouped columns reorder rows just as sorting does, so either one counts as sorted here.
        return getGridTable().getGridTableModel().areAnyColumnsGrouped() ||
               getGridTable().getGridTableModel().isModelSorted();
    }


    public boolean shouldEnableMoveUp() {
        return !isDataSorted();
    }
    public boolean shouldEnableMoveDown() {
        return !isDataSorted();
    }

    public void sortAscending(int col) {
        getGridTable().getGridTableModel().sortAscending(col);
    }
    public void removeSorting() {
        getGridTable().clearSorting(true);
    }

    /**
     * The column is passed to the grid model unchanged as a view index.
     */
    public void sort(int viewColumn, boolean asc) {
        getGridTable().getGridTableModel().addSortColumn(viewColumn, asc);
    }



    public String getCurrentSorting() {
        StringBuffer retValue = new StringBuffer();

        List sortedColumns = getGridTable().getGridTableModel().getSortedColumns();
        // Grouped columns are appended after the sorted ones, so they come last in the string.
        sortedColumns.addAll(getGridTable().getGridTableModel().getGroupedColumns());
        Iterator iterator = sortedColumns.iterator();

        while (iterator.hasNext()) {
            SortableTableColumn col = (SortableTableColumn) iterator.next();
            retValue.append(col.getIdentifier());
            retValue.append(":");
            if (col.isSortedAscending()) {
                retValue.append("asc");
            } else {
                retValue.append("desc");
            }

            // The separator goes only between entries. Columns A ascending and B descending give
            // "A:asc,B:desc", and no columns give "".
            if (iterator.hasNext()) {
                retValue.append(",");
            }
        }

        return retValue.toString();
    }

}
