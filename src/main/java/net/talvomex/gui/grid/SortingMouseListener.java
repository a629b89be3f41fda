package net.talvomex.gui.grid;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Sorts a {@link SortableTreeTable} when its header is clicked: a click sorts by that column only
 * (a second click on the same column reverses the direction); a click with Shift or Ctrl held adds
 * the column as a further, ascending sort column, or reverses it if it already is one. Clicks on a column
 * edge (resizing) and on columns that are not sortable do nothing.
 */
public class SortingMouseListener extends MouseAdapter {

    /** The table whose header this listens to. */
    protected SortableTreeTable table;

    /** The table's model. */
    protected GenericTreeTableModel theModel;

    /**
     * @param table the table; add this listener to its header
     */
    public SortingMouseListener(SortableTreeTable table) {
        this.table = table;
        this.theModel = table.getTheModel();
    }

    public void mouseClicked(MouseEvent e) {
        if (!table.isEnabled() || !SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1) {
            return;
        }
        int cursor = table.getTableHeader().getCursor().getType();
        if (cursor == Cursor.E_RESIZE_CURSOR || cursor == Cursor.W_RESIZE_CURSOR) {
            return;
        }
        int column = table.columnAtPoint(e.getPoint());
        if (column < 0 || !theModel.convertDisplayIndexToTableColumn(column).isSortable()) {
            return;
        }
        SortableTreeTableModel model = (SortableTreeTableModel) theModel;
        if (e.isShiftDown() || e.isControlDown()) {
            if (model.isColumnSorted(column)) {
                model.addSortColumn(column);
            } else {
                model.addSortColumn(column, true);
            }
        } else {
            model.sortBy(column);
        }
        table.getTableHeader().repaint();
    }
}
