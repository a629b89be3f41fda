package net.talvomex.gui.grid;

import java.util.EventObject;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.filter.FilterModel;
import net.talvomex.gui.table.filter.FilterTableFactory;
import net.talvomex.gui.table.filter.FilterTableModel;
import net.talvomex.util.Sortable;

/**
 * Builds a sortable tree table over a filtered view of the given model and keeps the last table it
 * created.
 */
public abstract class TreeFilterTableFactory implements FilterTableFactory {
   private AbstractTableModel model;
   private SortableTreeTable treeTable;

   public TreeFilterTableFactory(AbstractTableModel model) {
      this.model = model;
   }

   public EnhancedTable createTable(FilterModel filterModel) {
      // Each call wraps the model in a new filter model and replaces the stored table.
      FilterTableModel filterTableModel = new FilterTableModel(filterModel, model);

      SortableTreeTableModel treeTableModel = createTreeTableModel(filterTableModel);
      treeTableModel.getTreeTableColumn().setPreferredWidth(25);
      treeTable = new SortableTreeTable(treeTableModel) {
         public boolean editCellAt(int row, int column, EventObject evt) {
            boolean edit = super.editCellAt(row, column, evt);

            // Selection is set after super.editCellAt, whether or not editing began, and super's
            // result is returned unchanged.
            Object node = ((TreeTableModelAdapter)getModel()).nodeForRow(row);
            if (node instanceof GenericTreeTableModel.GroupingNode) {
               // selection model is for rows, but our tree is showing only the first column, so basically
               // rows and cells are the same (except the first cell of course)
               // this is so that when we're editing a cell, the (parent) row of the cell we're editing is selected
               // so that we know where we're editing
               getSelectionModel().setSelectionInterval(row, row);
            }

            return edit;
         }
      };
      treeTable.setRowHighlights(true);
      return treeTable;
   }

   protected abstract SortableTreeTableModel createTreeTableModel(FilterTableModel filterTableModel);

   /**
    * Returns the Filter Table Model in this Filter Table Factory.
    *
    * @return the Filter Table Model.
    */
   public FilterTableModel getFilterTableModel() {
      // Valid only after createTable has run, because until then the table is null.
      return (FilterTableModel)(treeTable.getTheModel().getDataModel());
   }

   public Sortable getSortable() {
      return (Sortable)treeTable.getTheModel();
   }
}
