/*
 * Builds a right-click menu for a table header that shows or hides each hideable column of a
 * selectable column model at once. hookUpTable installs the header listener. Every opening
 * rebuilds the check-box items from the model so their state is current, records the column under
 * the pointer, and enables the actions of the menu's other items. Column items carry a
 * client-property marker, so a rebuild can remove them while leaving other items and the single
 * separator in place.
 */
package net.talvomex.gui.table;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.i18n.I18n;

public class ColumnSelectionPopup extends JPopupMenu {

    /**
     * Client-property key whose Boolean TRUE value marks an item as a generated column item.
     */
    public static final String COLUMN_ITEM_MARKER = "columnItem";

    private boolean hasAlreadyAddedSeperator = false;

    private SelectableTableColumnModel columnModel;
    private Component parent;

    public ColumnSelectionPopup(SelectableTableColumnModel columnModel, Component parent) {
        this.columnModel = columnModel;
        this.parent = parent;
    }

    private void reinit() {
        // remove all columan items
        for (int i = 0; i < getComponentCount();) {
            Component comp = getComponent(i);
            if (comp instanceof JComponent) {
                JComponent jcomp = (JComponent) comp;
                if (jcomp.getClientProperty(COLUMN_ITEM_MARKER) != null && ((Boolean)jcomp.getClientProperty(COLUMN_ITEM_MARKER)).booleanValue()) {
                    remove(i);
                } else {
                    i++;
                }
            }
        }

        // add a separator item
        if (!hasAlreadyAddedSeperator) {
            addSeparator();
            hasAlreadyAddedSeperator = true;
        }

        // add a set of column items
        for (int col = 0; col < columnModel.getAllColumCount(); col++) {
            final TableColumn tableCol = columnModel.getColumnByModelIndex(col);
            // This is the same filter as in ColumnSelectionListModel: a SortableTableColumn
            // appears only when it is removable.
            if ((!(tableCol instanceof SortableTableColumn)) || ((tableCol instanceof SortableTableColumn)&&(((SortableTableColumn)tableCol).isRemovable()))) {
                Action colAction = createAction(tableCol);
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(colAction);
                item.putClientProperty(COLUMN_ITEM_MARKER, Boolean.TRUE);
                item.setSelected(columnModel.isColumnDisplayed(tableCol));
                add(item);
            }
        }
    }

    private Action createAction(final TableColumn tableCol) {
        Action action = new AbstractAction(tableCol.getHeaderValue().toString()) {
            public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
                if (columnModel.isColumnDisplayed(tableCol)) {
                    // Refuses to hide the column when the model's column count is one, and warns
                    // instead.
                    if (columnModel.getColumnCount() == 1) {
                        showColumnRemoveWarningMessage();
                    } else {
                        // Changes go straight to the column model, with no separate commit step.
                        columnModel.removeColumn(tableCol);
                    }
                } else {
                    columnModel.addColumn(tableCol);
                }
                // The check-box item has already flipped its own state by the time the action
                // runs, so it is reset from the model. After a refused removal, it shows checked
                // again.
                source.setSelected(columnModel.isColumnDisplayed(tableCol));
            }
        };
        return action;
    }

    private boolean showColumnRemoveWarningMessage() {
        String warningMessage = I18n.getInstance().getString("selectColumns.removeWarning");
        String title = I18n.getInstance().getString("selectColumns.warningTitle");
        JOptionPane.showMessageDialog(parent, warningMessage, title, JOptionPane.WARNING_MESSAGE);
        return false;
    }


    public void hookUpTable(final JTable table) {
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // Opens on the release; where the press is the popup trigger (X11), the right
                // button's release opens it.
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    Point popupPoint = e.getPoint();
                    reinit();

                    TableColumnModel columnModel = table.getTableHeader().getColumnModel();

                    int columnIndex = columnModel.getColumnIndexAtX(popupPoint.x);
                    // Stores the header column under the pointer, or null when the x position lies
                    // past every column, as the popup's tableColumn client property.
                    putClientProperty("tableColumn", columnIndex >= 0 ? columnModel.getColumn(columnIndex) : null);
                    enableActions();

                    show(table.getTableHeader(), popupPoint.x, popupPoint.y);
                }
            }
        });
    }

    private void enableActions() {
        for (int i = 0; i < getComponentCount(); i++) {
            Component comp = getComponent(i);
            if (comp instanceof JComponent) {
                JComponent jcomp = (JComponent) comp;
                // Only unmarked menu items count, which excludes column items and the separator,
                // and each such item's action is enabled on every opening.
                if (jcomp.getClientProperty(COLUMN_ITEM_MARKER) == null && jcomp instanceof JMenuItem) {
                    JMenuItem item = (JMenuItem) jcomp;
                    Action action = item.getAction();
                    action.setEnabled(true);
                }
            }
        }
    }

}
