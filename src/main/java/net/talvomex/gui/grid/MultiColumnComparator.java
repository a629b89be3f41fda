package net.talvomex.gui.grid;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Orders leaf nodes by several columns: by the first sort column, ties by the second, and so on,
 * each in its own direction. Grouping nodes compare equal, so that sorting leaves keeps the order
 * of the groups (which their own column orders).
 */
public class MultiColumnComparator implements Comparator {

    /** The sort columns (SortableTableColumn), first sort column first. */
    LinkedList sortedColumns = new LinkedList();

    /**
     * Appends a sort column.
     *
     * @param column a column, ordering ties of the columns already added
     */
    public void add(SortableTableColumn column) {
        sortedColumns.add(column);
    }

    /**
     * Removes all sort columns.
     */
    public void reset() {
        sortedColumns.clear();
    }

    /**
     * @return true if there is at least one sort column
     */
    public boolean isSorted() {
        return !sortedColumns.isEmpty();
    }

    /**
     * @return true if the column is one of the sort columns
     */
    public boolean isSortedBy(SortableTableColumn column) {
        return sortedColumns.contains(column);
    }

    public int compare(Object o1, Object o2) {
        if (o1 instanceof GenericTreeTableModel.GroupingNode || o2 instanceof GenericTreeTableModel.GroupingNode) {
            return 0;
        }
        for (Iterator it = sortedColumns.iterator(); it.hasNext();) {
            int result = ((SortableTableColumn) it.next()).getComparator().compare(o1, o2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
