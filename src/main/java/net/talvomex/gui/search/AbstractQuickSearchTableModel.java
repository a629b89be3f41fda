/*
 * Narrows the table to rows whose rendered text contains a search term, ignoring case. filterList
 * holds the model row index of each match, or null for no filter. getRowCount and getFilteredRow
 * read it, so the table sees only the matches. quickSearch walks the table's columns in view
 * order, maps each one to its model column and asks the table's renderer for the shown text.
 * Subclasses supply getModelRowCount.
 */
package net.talvomex.gui.search;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * <p>
 * Abstram table model to create quick search behavior.
 * 
 */
public abstract class AbstractQuickSearchTableModel extends AbstractTableModel implements
        QuickSearchModel {


    /**
     * Holds model row indices as Integer. null means every row is shown; an empty list means no
     * row is.
     */
    protected ArrayList filterList;

    protected String lastSearchTerm = null;

    @Override
    public abstract int getModelRowCount();


    @Override
    public int getRowCount() {

        if (filterList == null)
            return getModelRowCount();
        return filterList.size();

    }


    /**
     * Determine if new search is a refinement of current search.
     * <p>
     * For instance: Sr Ar would be a refinement of Sr.
     * 
     * Thatwould give better performance as it would search only between the
     * filtered values.
     * 
     * @param searchTerm
     * @return
     */
    protected boolean isSearchRefinementOfLastSearch(String searchTerm) {

        // A longer term that starts with the previous one can only match rows the previous one
        // matched. For example, last "ab" and new "abc" gives true, while the same term again
        // gives false. The prefix test is case-sensitive.
        if (searchTerm == null || lastSearchTerm == null)
            return false;

        if (searchTerm.length() > lastSearchTerm.length() && searchTerm.startsWith(lastSearchTerm)) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Filters table data based on search term- refine with local if possible.
     * 
     * @param searchTerm
     * @param table
     */
    public void quickSearch(String searchTerm, JTable table) {

        // lastSearchTerm is kept here, so a later term can still count as a refinement while every
        // row is shown.
        if (searchTerm == null || searchTerm.equals("")) {
            filterList = null;
            fireTableDataChanged();
            return;
        }

        ArrayList tempFilterList = null;

        boolean searchTable = isSearchRefinementOfLastSearch(searchTerm);

        // With no filter, the scan covers every model row. When the filter is kept, rowCount
        // counts only the current matches and getFilteredRow turns each one back into its model
        // row.
        if (!searchTable)
            filterList = null;

        lastSearchTerm = searchTerm;

        int rowCount = getRowCount();
        int colCount = table.getColumnCount();

        for (int row = 0; row < rowCount; row++) {

            boolean filtered = false;

            int filteredRow = getFilteredRow(row);

            for (int col = 0; col < colCount; col++) {

                Integer modelColumn = new Integer(col);

                Object modelValue = getValueAt(row, getModelColumn(col, table));

                if (modelValue == null)
                    continue;

                Object renderValue = getRenderedValueAt(row, col, modelValue, table);

                if (renderValue == null)
                    continue;

                // One matching column is enough to keep the row.
                if (renderValue.toString().toLowerCase().indexOf(searchTerm.toLowerCase()) != -1) {
                    filtered = true;
                    break;
                }

            }

            if (filtered) {


                if (tempFilterList == null)
                    tempFilterList = new ArrayList();

                tempFilterList.add(new Integer(filteredRow));

            }

        }

        // No match stores an empty list, so the table shows zero rows. If every model row matched,
        // the filter becomes null instead of listing them all.
        if (tempFilterList == null) {
            filterList = new ArrayList();
        } else {

            if (tempFilterList.size() == getModelRowCount()) {
                filterList = null;
            } else {
                filterList = tempFilterList;
            }

        }

        fireTableDataChanged();

    }

    /**
     * 
     * @param col -
     * @param table -
     * @return - Return modelIndex of given displayIndex (given copl number in
     *         the table)
     */
    protected int getModelColumn(int col, JTable table) {

        // Reordered columns still read the right model value.
        return table.getColumnModel().getColumn(col).getModelIndex();

    }

    @Override
    public String getRenderedValueAt(int row, int col, Object modelValue, JTable table) {

        if (table.getColumnCount() >= col) {

            // The renderer is called as for an unselected, unfocused cell. A JLabel gives its
            // text; any other component gives its toString.
            TableCellRenderer renderer = table.getCellRenderer(row, col);
            Object comp = renderer.getTableCellRendererComponent(table, modelValue, false, false,
                    row, col);
            if (comp instanceof JLabel)
                return ((JLabel) comp).getText();
            return comp.toString();

        } else {
            return null;
        }

    }

    @Override
    public int getFilteredRow(int viewRow) {

        // An index past the end of the filter is returned unchanged.
        if (filterList == null)
            return viewRow;
        if (viewRow < filterList.size())
            return ((Integer) filterList.get(viewRow)).intValue();
        return viewRow;

    }



}
