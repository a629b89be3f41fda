package net.talvomex.cml.ESPlugin.cell;

/**
 * Cell merging for a table: each cell carries a two-element span and a visibility flag, changed by
 * combine and split.
 */
public interface CellSpan {

    /**
     * ROW and COLUMN are the indices into the two-element arrays taken by setSpan and returned by
     * getSpan, so index 0 holds the row span and index 1 the column span.
     */
    int ROW = 0;
    int COLUMN = 1;

    /**
     * Get the row span or column span of the cell at the intersection of
     * the given row index and column index.
     * The span information is returned in a int array of size 2.
     * Another way to interpret this, the span specifed in the int array is to span
     * across from the starting cell (not span into the starting cell).
     * @param row
     * @param column
     * @return arrary contains the number of columns and rows the specified cell spans.
     */

    int[] getSpan(int row, int column);

    /**
     * Set the row span or column span of the cell at the intersection of
     * the given row index and column index.  The span information is given in a int array of size 2.
     * @param row
     * @param column
     * @param span int arrary contains the number of columns and rows the specified cell is to span (to).
     */

    void setSpan(int [] span, int row, int column);

    /**
     * Get the visibility of a cell independent of selection.<br>
     * The hidden attribute is used by the policy editor to
     * specify if a cell should be hidden when the system is relocating
     * cells as a result of row and/or column insertion or movement.
     * The default value is false.
     * @param row
     * @param column
     * @return true means the cell is not specified hidden, false means the cell is hidden.
     */

    boolean isVisible(int row, int column);

    /**
     * Combine the cells in the specified area.  Adjust cell attributes base on implementations.
     */

    void combine(int[] rows, int[] columns);

    /**
     * Un-combine the cells
     */

    void split(int row, int column);
}
