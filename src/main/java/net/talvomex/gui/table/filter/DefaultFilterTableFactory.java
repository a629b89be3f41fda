/*
 * Builds an EnhancedTable over a chain of models: the source model is wrapped by a
 * FilterTableModel, which a SortedTableModel wraps in turn, and the table displays the sorted
 * model. createTable must run before getFilterTableModel or getSortable, since both read the model
 * back from the stored table.
 */
package net.talvomex.gui.table.filter;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.util.Sortable;
import net.talvomex.util.SortedTableModel;

/**
 * @see FilterTableFactory
 * @see FilterTableModel
 * @see SortedTableModel
 * @see EnhancedTable
 */
public class DefaultFilterTableFactory implements FilterTableFactory {

    private AbstractTableModel model;

    private EnhancedTable table;

    public DefaultFilterTableFactory(AbstractTableModel model) {
        this.model = model;
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterTableFactory#createTable(net.talvomex.gui.table.filter.FilterModel)
     */
    public EnhancedTable createTable(FilterModel filterModel) {
        FilterTableModel filterTableModel = new FilterTableModel(filterModel, model);
        SortedTableModel tableModel = new SortedTableModel(filterTableModel, true);

        // The column model is built from the unwrapped source model.
        table = new EnhancedTable(tableModel, new SelectableTableColumnModel(model));
        tableModel.addMouseListener(table);
        return table;
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterTableFactory#getFilterTableModel()
     */
    public FilterTableModel getFilterTableModel() {
        // Unwraps the sorted model to reach the FilterTableModel created in createTable.
        return (FilterTableModel) ((SortedTableModel) table.getModel()).getDelegateModel();
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterTableFactory#getSortable()
     */
    public Sortable getSortable() {
        return (Sortable) table.getModel();
    }
}
