package net.talvomex.gui.table.filter;

import javax.swing.table.TableModel;

/**
 * Applies the filters of a filter table to its rows, after the filters were edited or cleared. A
 * filter table is its own loader unless it is given another, which may for instance load the rows
 * anew with the filters' where clauses.
 */
public interface FilterTableLoader
{
    /**
     * @param filterModel - the filters to apply.
     * @param model - the unfiltered model of the table.
     */
    public void filterTable(FilterModel filterModel, TableModel model);
}
