package net.talvomex.gui.search;

import javax.swing.JTable;

/**
 * A table model whose rows can be narrowed to those whose shown text contains a search term.
 *
 * @see AbstractQuickSearchTableModel
 */
public interface QuickSearchModel
{
    /**
     * @return the number of rows before the search.
     */
    public int getModelRowCount();

    /**
     * @param row - the row of the cell.
     * @param col - the view column of the cell.
     * @param modelValue - the cell's value.
     * @param table - the table showing the model.
     * @return the text the table shows for the cell, or <b>null</b>.
     */
    public String getRenderedValueAt(int row, int col, Object modelValue, JTable table);

    /**
     * @param viewRow - a row of the search result.
     * @return the row before the search.
     */
    public int getFilteredRow(int viewRow);
}
