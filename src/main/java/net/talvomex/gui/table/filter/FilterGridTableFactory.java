package net.talvomex.gui.table.filter;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.util.Sortable;

/**
 * Creates an {@link EnhancedTable}.
 * 
 * @see net.talvomex.gui.table.filter.FilterTableFactory#createTable(net.talvomex.gui.table.filter.FilterModel)
 * @see net.talvomex.gui.table.EnhancedTable
 * @see net.talvomex.gui.grid.GridTableModel
 * @see net.talvomex.gui.grid.GridTable
 */
public class FilterGridTableFactory implements FilterTableFactory {

    /**
     * @see #FilterGridTableFactory(AbstractTableModel)
     */
    protected AbstractTableModel model;

    /**
     * The grid table updated in {@link #createTable(FilterModel)}.
     */
    protected GridTable gridTable;

    /**
     * @param model {@link AbstractTableModel} which is wrapped by the created {@link FilterTableModel}
     * @see #createGridTableModel(FilterTableModel)
     */
    public FilterGridTableFactory(AbstractTableModel model) {
        this.model = model;
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterTableFactory#createTable(net.talvomex.gui.table.filter.FilterModel)
     * 
     * @see net.talvomex.gui.table.filter.AbstractFilterTable#initTables(AbstractTableModel)
     */
    public EnhancedTable createTable(FilterModel filterModel) {
        FilterTableModel filterTableModel = new FilterTableModel(filterModel, this.model);
        GridTableModel gridTableModel = createGridTableModel(filterTableModel);
        // The tree column gets a preferred width of 25 pixels.
        gridTableModel.getTreeTableColumn().setPreferredWidth(25);
        gridTable = new GridTable(gridTableModel);
        return gridTable;
    }
    /**
     * Override {@link GridTable#getPopupLocation(java.awt.event.MouseEvent)} to set the current column of the {@link FilterGridTable}.
     */
    public EnhancedTable createTable(FilterModel filterModel, final FilterGridTable filterGridTable) {
    	// Same as createTable(FilterModel), but each popup request first sets filterGridTable's
    	// current column from the mouse event, then asks the superclass for the popup location.
    	FilterTableModel filterTableModel = new FilterTableModel(filterModel, this.model);
    	GridTableModel gridTableModel = createGridTableModel(filterTableModel);
    	gridTableModel.getTreeTableColumn().setPreferredWidth(25);
    	gridTable = new GridTable(gridTableModel) {
        	public Point getPopupLocation(MouseEvent event) {
            	filterGridTable.setCurrentColumnFromPopupLocation(event);
            	return super.getPopupLocation(event);
        	}
        };
    	return gridTable;
    }
    
    /*
     * @see net.talvomex.gui.table.filter.FilterTableFactory#getFilterTableModel()
     * 
     * @see net.talvomex.gui.table.filter.AbstractFilterTable#getFilterTableModel()
     */
    public FilterTableModel getFilterTableModel() {
        // Works only after a createTable call. Each call replaces gridTable, so this and
        // getSortable refer to the most recently created table.
        return (FilterTableModel) gridTable.getTheModel().getDataModel();
        
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterTableFactory#getSortable()
     */
    public Sortable getSortable() {
        return (Sortable) gridTable.getTheModel();
    }

    /**
     * Creates a {@link GridTableModel} from the {@link FilterTableModel} which re-sorts after regrouping.
     * @param filterTableModel the model to wrap
     * @return the new {@link GridTableModel}
     */
    protected GridTableModel createGridTableModel(FilterTableModel filterTableModel) {
        // Both createTable variants build their model here, so an override changes both.
        return new GridTableModel(filterTableModel) {
            /**
             * Regroups and then sorts again if any columns are sorted.
             */
            public void regroup() {
                super.regroup();
                // Re-sorts only when at least one column is sorted, so row order follows the sort
                // after regrouping.
                if (this.getSortedColumns().size() > 0)
                    super.sort(false);

            }
        };
    }
}
