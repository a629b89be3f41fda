package net.talvomex.gui.grid;

/**
 * Told by a {@link GridTableModel} when its rows are grouped by one more column.
 */
public interface GridGroupingListener extends GenericGroupingListener {

    /**
     * @param column the column the rows are now also grouped by (the innermost grouping)
     */
    public void groupingAdded(SortableTableColumn column);
}
