package net.talvomex.gui.grid;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Mouse listener for the grid table header that shows the grouping, sorting and column popup menu.
 */
public class GridPopupMenu extends SortingMouseListener {

  private static final String COLUMN_CLIENT_KEY = "column";

  protected JPopupMenu headerMenu = new JPopupMenu();

  /**
   * Constructor.
   *
   * @param theTable the GridTable
   */
  public GridPopupMenu(GridTable theTable) {
    super(theTable);
  }

  /**
   * Check for right-click and show the popup
   */
  public void mouseReleased(MouseEvent e) {
    if (table.isEnabled() && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))) {
      int tableColumn = table.columnAtPoint(e.getPoint());
      // columnAtPoint returns -1 when the click is not over any column, and then no menu is shown.
      if (tableColumn < 0) {
        return;
      }

      // Enabled states are set for the column under the mouse before the menu is rebuilt, so the
      // items show them when the menu opens.
      disableActionsIfHidden(tableColumn);

      Integer colIntegerIndex = new Integer(tableColumn);
      createPopupMenu(colIntegerIndex);

      headerMenu.show(table.getTableHeader(), e.getX(), e.getY());
    }
  }

  /**
   * Build the popup menu: grouping, expand/collapse, sorting and column selection actions, followed by a check box
   * item for each removable column that is not grouped.
   *
   * @param colIntegerIndex The table column the pop-up should apply to.
   */
  protected void createPopupMenu(Integer colIntegerIndex) {
    // The column index is stored as a client property of the menu. The GridTable actions read it
    // through getSelectedColumn and clear it once they have run.
    setSelectedColumn(colIntegerIndex);

    headerMenu.putClientProperty(COLUMN_CLIENT_KEY, colIntegerIndex);

    headerMenu.removeAll();

    // Add the Grouping Menu Options
    headerMenu.add(table.getActionMap().get(GridTable.GROUP_BY_HEADER_ACTION));
    headerMenu.add(table.getActionMap().get(GridTable.RESET_GROUPS_ACTION));

    if (table.getActionMap().get(GridTable.SHOW_GROUP_BY_ACTION) != null) {
      headerMenu.add(table.getActionMap().get(GridTable.SHOW_GROUP_BY_ACTION));
    }

    // Reset, expand and collapse are re-enabled every time the menu is built, whatever the current
    // grouping.
    table.getActionMap().get(GridTable.RESET_GROUPS_ACTION).setEnabled(true);

    headerMenu.addSeparator();

    headerMenu.add(table.getActionMap().get(GridTable.EXPAND_ACTION));
    headerMenu.add(table.getActionMap().get(GridTable.COLLAPSE_ACTION));
    table.getActionMap().get(GridTable.EXPAND_ACTION).setEnabled(true);
    table.getActionMap().get(GridTable.COLLAPSE_ACTION).setEnabled(true);

    headerMenu.addSeparator();

    headerMenu.add(table.getActionMap().get(GridTable.SORT_ASCENDING_ACTION));
    headerMenu.add(table.getActionMap().get(GridTable.SORT_DESCENDING_ACTION));

    headerMenu.addSeparator();

    headerMenu.add(table.getActionMap().get(GridTable.SELECT_COLUMNS_ACTION));

    headerMenu.addSeparator();

    // add column set options
    List displayList = theModel.getDisplayedColumns(GenericTreeTableModel.REMOVABLE_COLUMNS);
    Iterator colIt = displayList.iterator();
    while (colIt.hasNext()) {
      SortableTableColumn col = (SortableTableColumn) colIt.next();
      addColumnToPopup(col, headerMenu, displayList.size());
    }

    // This second pass appends the columns that are not displayed, after the displayed ones. The
    // contains check keeps a displayed column from being listed twice.
    colIt = theModel.getAllColumns().iterator();
    while (colIt.hasNext()) {
      SortableTableColumn col = (SortableTableColumn) colIt.next();
      if (!displayList.contains(col)) {
        addColumnToPopup(col, headerMenu, displayList.size());
      }
    }
  }

  /**
   * Add and configure a popup menu item.
   *
   * @param col
   * @param headerMenu
   * @param displayedColumns
   */
  private void addColumnToPopup(final SortableTableColumn col, JPopupMenu headerMenu, int displayedColumns) {
    // Only removable columns that are not currently grouped get a check box.
    if (col.isRemovable() && !((GridTableModel) theModel).isColumnGrouped(col)) {
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(new AbstractAction(col.getHeaderValue().toString()) {
        public void actionPerformed(ActionEvent e) {
          JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
          if (theModel.isColumnDisplayed(col)) {
            table.removeColumn(col);
          } else {
            table.addColumn(col);
          }
          // The check state is read back from the model after the add or remove, so it shows what
          // the table actually did.
          source.setSelected(theModel.isColumnDisplayed(col));
        }
      });
      boolean isEnabled = theModel.isColumnDisplayed(col);
      item.setSelected(isEnabled);
      if (isEnabled) {
        // Only a displayed item can be disabled. When just one removable column is displayed, its
        // box cannot be unchecked. Hidden columns always stay enabled so they can be added back.
        item.setEnabled(displayedColumns > 1);
      }
      headerMenu.add(item);
    }
  }

  /**
   * disable actions menu.
   *
   * @param tableColumn
   */
  protected void disableActionsIfHidden(int tableColumn) {

    // The column/coordinate...
    SortableTableColumn col = theModel.convertDisplayIndexToTableColumn(tableColumn);

    table.getActionMap().get(GridTable.SORT_ASCENDING_ACTION).setEnabled(col.isSortable());
    table.getActionMap().get(GridTable.SORT_DESCENDING_ACTION).setEnabled(col.isSortable());
    table.getActionMap().get(GridTable.REMOVE_COLUMN_ACTION).setEnabled(col.isRemovable());

    List displayedList = theModel.getDisplayedColumns();
    // Grouping is offered only for a groupable column, and only while more than one column is
    // displayed.
    table.getActionMap().get(GridTable.GROUP_BY_HEADER_ACTION).setEnabled(col.isGroupable() && displayedList.size() > 1);
  }

  /**
   * Returns the selected Column's coordinate, ie index
   *
   * @return coordinate .
   */
  public Integer getSelectedColumn() {
    return (Integer) headerMenu.getClientProperty(COLUMN_CLIENT_KEY);
  }

  /**
   * clear the selected column.
   */
  public void clearSelectedColumn() {
    headerMenu.putClientProperty(COLUMN_CLIENT_KEY, null);
  }

  /**
   * Set the selected column.
   *
   * @param colIntegerIndex the column to set as the selected column
   */
  public void setSelectedColumn(Integer colIntegerIndex) {
    headerMenu.putClientProperty(COLUMN_CLIENT_KEY, colIntegerIndex);
  }
}
