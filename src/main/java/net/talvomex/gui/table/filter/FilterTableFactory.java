package net.talvomex.gui.table.filter;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.util.Sortable;

/**
 * Builds the table of a FilterTreeTable: the table over a FilterTableModel, and the sortable
 * model of its rows.
 *
 * @see DefaultFilterTableFactory
 */
public interface FilterTableFactory
{
    /**
     * @param filterModel - the filters of the table.
     * @return the table; its column model must be a SelectableTableColumnModel.
     */
    public EnhancedTable createTable(FilterModel filterModel);

    /**
     * @return the filter table model of the table made last.
     */
    public FilterTableModel getFilterTableModel();

    /**
     * @return the sortable model of the table made last.
     */
    public Sortable getSortable();
}
