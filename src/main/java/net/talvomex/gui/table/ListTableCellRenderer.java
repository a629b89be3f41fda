package net.talvomex.gui.table;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell whose value is a <code>java.util.List</code> as a small vertical list, one line
 * per item, each item drawn by the list cell renderer given to the constructor. A value that is not
 * a List is shown as a one-item list; null as an empty one.
 */
public class ListTableCellRenderer extends JList implements TableCellRenderer {

    /**
     * @param itemRenderer draws each item of a cell's list
     */
    public ListTableCellRenderer(ListCellRenderer itemRenderer) {
        setCellRenderer(itemRenderer);
        setOpaque(true);
    }

    /**
     * Fills this list from the value and takes the table's colours, font and focus border, so the
     * items look like the other cells of the row. Returns this list.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        List items;
        if (value instanceof List) {
            items = (List) value;
        } else if (value == null) {
            items = Collections.EMPTY_LIST;
        } else {
            items = Collections.singletonList(value);
        }
        setListData(items.toArray());
        setFont(table.getFont());
        setEnabled(table.isEnabled());
        if (isSelected) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        } else {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
        }
        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }
        return this;
    }
}
