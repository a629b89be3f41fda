package net.talvomex.gui.table;

/**
 * A table model that can name each of its rows by a primary key, so that a
 * {@link SelectionTracker} can keep the selected rows selected while rows are added, removed or
 * reordered.
 */
public interface SelectionTrackable {

    /**
     * @return true if this model can supply a primary key for every row
     */
    public boolean isSelectionTrackingSupported();

    /**
     * Returns the key of a row: equal rows give equal keys across model changes.
     *
     * @param row a row index of this model
     * @return the row's primary key
     */
    public Object getPrimaryKey(int row);

    /**
     * @return the number of rows of this model
     */
    public int getRowCount();
}
