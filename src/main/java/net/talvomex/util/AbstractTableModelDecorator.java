package net.talvomex.util;

import javax.swing.table.TableModel;

import net.talvomex.gui.table.SelectionTrackable;

/**
*  A TableModelDecorator implementation that uses a decorator pattern to delegate all the calls to and from
*  a sorter, a filter, etc. and the actual table model. Subclasses map visible rows to rows of the
*  delegate model.
*/
public abstract class AbstractTableModelDecorator 
   extends javax.swing.table.AbstractTableModel
    implements TableModelDecorator, net.talvomex.gui.table.SelectionTrackable {

    /**
     * The next model inward, which may itself be a decorator; getInnermostModelIndex follows this
     * chain.
     */
    protected TableModel delegateModel;

    protected AbstractTableModelDecorator(TableModel decoratedTableModel) {
        delegateModel = decoratedTableModel;
    }

    public TableModel getDelegateModel() {
       return delegateModel;
    }

   /**
    * True only when the delegate itself tracks selection. getPrimaryKey relies on that.
    */
   public boolean isSelectionTrackingSupported() {
      return ((delegateModel instanceof SelectionTrackable) &&
             ((SelectionTrackable)delegateModel).isSelectionTrackingSupported());
   }

    /**
    * Returns the delegate's primary key for the given visible row.
    * @param  aRow as the visible row that the user is looking at
    * @return the primary key of the corresponding delegate row
    */
   public Object getPrimaryKey( int aRow ) {
      // Unchecked cast: call only when isSelectionTrackingSupported() is true, otherwise
      // ClassCastException.
      return ((SelectionTrackable)delegateModel).getPrimaryKey(getModelIndex(aRow));
   }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // -1 means the visible row has no delegate row. Such a row is read-only, reads as null,
        // and ignores writes.
        int delegateRowIndex = getModelIndex(rowIndex);

        if (delegateRowIndex != -1) {
            return this.delegateModel.isCellEditable(delegateRowIndex, columnIndex);
        }
        return false;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        int delegateRowIndex = getModelIndex(rowIndex);

        if (delegateRowIndex != -1) {
            return this.delegateModel.getValueAt(delegateRowIndex, columnIndex);
        }
        return null;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        int delegateRowIndex = getModelIndex(rowIndex);

        if (delegateRowIndex != -1) {
            this.delegateModel.setValueAt(aValue, delegateRowIndex, columnIndex);
        }
    }

    /**
     * Reports the delegate's row count. A visible row that maps to -1 reads as null rather than
     * being absent.
     */
    public int getRowCount() {
        return delegateModel.getRowCount();
    }

    public int getColumnCount() {
        return delegateModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return delegateModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return delegateModel.getColumnClass(column);
    }

    /**
     * Maps a visible row to a row of the delegate model, or -1 where there is none.
     */
    abstract public int getModelIndex(int row);

    /**
     * Inverse of getModelIndex: maps a delegate row to its visible row.
     */
    abstract public int getVisibleIndex(int row);
      /**
    * Maps a visible row through this decorator and any nested decorators to the index in the
    * innermost model. Negative rows are returned unchanged.
    * @param  row as the row that the user is looking at
    * @return the pre-wrapped delegate index
    */
    public int getInnermostModelIndex(int row) {
       if (row < 0) {
          return row;
       }
       // A -1 from this step passes inward unchanged, because each inner decorator returns
       // negative rows as they are.
       int rowIndex = getModelIndex(row);

       // If there is a decorator then check the delegates for decorators
       if (this.delegateModel instanceof TableModelDecorator) {
           rowIndex = ((TableModelDecorator)delegateModel).getInnermostModelIndex(rowIndex);
       }
       return rowIndex;
    }
}
