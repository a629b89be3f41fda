package net.talvomex.util;

import javax.swing.table.AbstractTableModel;

/**
 * Sorted table model that provides the identity of any given row
 * by looking it up in the unsorted delegate model.
 */
public class RowIdSortedTableModel extends SortedTableModel
  implements RowIdTableModel
{
  /**
   * Set in every constructor from the delegate. A delegate that is not a RowIdTableModel fails
   * here with ClassCastException.
   */
  RowIdTableModel unsortedModel = null;

  //-------------------------------------------------------------------------
  // constructor
  //-------------------------------------------------------------------------
  public RowIdSortedTableModel(AbstractTableModel m)
  {
    super(m);
    initUnsortedModel();
  }

  public RowIdSortedTableModel(AbstractTableModel m, boolean ignoreRightClickSort)
  {
    super(m, ignoreRightClickSort);
    initUnsortedModel();
  }

  //-------------------------------------------------------------------------
  // implementation methods
  //-------------------------------------------------------------------------
  private void initUnsortedModel()
  { 
    unsortedModel = (RowIdTableModel)getDelegateModel();
  }

  /**
   * The row is a sorted view index, mapped through getModelIndex to the delegate's row, so an
   * identity stays with its data when the sort order changes.
   */
  public Object getIdentityAt(int row)
  {
    return unsortedModel.getIdentityAt(super.getModelIndex(row));
  }
}
