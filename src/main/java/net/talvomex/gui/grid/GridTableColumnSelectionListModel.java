package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableColumn;

import net.talvomex.gui.table.ColumnSelectionListModel;
import net.talvomex.gui.table.SelectableTableColumnModel;

/**
 * The working copy of a grid table's columns for a {@link GridColumnSelectionPanel}: every column
 * the user may see in column selection (not the hidden ones), the displayed ones first in display
 * order. Columns that cannot be removed, or that the rows are grouped by, are listed but cannot be
 * shown or hidden. Nothing reaches the table before
 * {@link #modifySelectableTableColumnModel()}.
 */
public class GridTableColumnSelectionListModel extends ColumnSelectionListModel {

    private GridTableModel gridModel;

    /** The listed columns, in list order. */
    private List columns = new ArrayList();

    /** The listed columns to display, in list order. */
    private List displayed = new ArrayList();

    /**
     * @param gridModel the grid table's model
     */
    public GridTableColumnSelectionListModel(GridTableModel gridModel) {
        super((SelectableTableColumnModel) gridModel.getColumnModel());
        this.gridModel = gridModel;
        List shown = gridModel.getDisplayedColumns(GenericTreeTableModel.NON_HIDDEN_COLUMNS);
        columns.addAll(shown);
        displayed.addAll(shown);
        for (Iterator it = gridModel.getAllColumns().iterator(); it.hasNext();) {
            Object column = it.next();
            if (!columns.contains(column)) {
                columns.add(column);
            }
        }
    }

    public int getSize() {
        return columns.size();
    }

    public Object getElementAt(int index) {
        return columns.get(index);
    }

    /**
     * @return true if the user may show or hide the column: it is removable and not grouped
     */
    public boolean canBeRemoved(SortableTableColumn column) {
        return column.isRemovable() && !gridModel.isColumnGrouped(column);
    }

    public boolean isColumnDisplayed(TableColumn column) {
        return displayed.contains(column);
    }

    /**
     * Shows or hides a column in the working copy.
     *
     * @return false if the column cannot be changed, is already so, or is the last one displayed
     */
    public boolean setDisplayColumn(TableColumn column, boolean display) {
        if (!columns.contains(column) || !canBeRemoved((SortableTableColumn) column)) {
            return false;
        }
        if (display && !displayed.contains(column)) {
            displayed.add(column);
            followListOrder();
            fireContentsChanged(this, 0, columns.size() - 1);
            return true;
        }
        if (!display && displayed.contains(column) && displayed.size() > 1) {
            displayed.remove(column);
            fireContentsChanged(this, 0, columns.size() - 1);
            return true;
        }
        return false;
    }

    /**
     * Moves a column in the list; the displayed columns follow the list order.
     */
    public void move(TableColumn column, int index) {
        columns.remove(column);
        columns.add(index, column);
        followListOrder();
        fireContentsChanged(this, 0, columns.size() - 1);
    }

    public List getDisplayedColumns() {
        return new ArrayList(displayed);
    }

    /**
     * Applies the working copy to the table: the displayed hidden columns (such as the tree column
     * while the rows are grouped) stay first, then come the columns to display in list order.
     */
    public void modifySelectableTableColumnModel() {
        SelectableTableColumnModel columnModel = (SelectableTableColumnModel) gridModel.getColumnModel();
        List target = new ArrayList();
        for (Iterator it = gridModel.getDisplayedColumns(true).iterator(); it.hasNext();) {
            SortableTableColumn column = (SortableTableColumn) it.next();
            if (column.isHidden()) {
                target.add(column);
            }
        }
        target.addAll(displayed);

        for (Iterator it = gridModel.getDisplayedColumns(true).iterator(); it.hasNext();) {
            TableColumn column = (TableColumn) it.next();
            if (!target.contains(column)) {
                columnModel.removeColumn(column);
            }
        }
        for (Iterator it = target.iterator(); it.hasNext();) {
            TableColumn column = (TableColumn) it.next();
            if (!columnModel.isColumnDisplayed(column)) {
                columnModel.addColumn(column);
            }
        }
        for (int i = 0; i < target.size(); i++) {
            int current = displayIndexOf(columnModel, (TableColumn) target.get(i));
            if (current != i) {
                columnModel.moveColumn(current, i);
            }
        }
    }

    private static int displayIndexOf(SelectableTableColumnModel columnModel, TableColumn column) {
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            if (columnModel.getColumn(i) == column) {
                return i;
            }
        }
        return -1;
    }

    private void followListOrder() {
        List ordered = new ArrayList();
        for (Iterator it = columns.iterator(); it.hasNext();) {
            Object column = it.next();
            if (displayed.contains(column)) {
                ordered.add(column);
            }
        }
        displayed = ordered;
    }
}
