package net.talvomex.gui.table;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.table.TableColumn;

import net.talvomex.gui.CheckBoxListCellRenderer;

/**
 * Renders a TableColumn of a {@link ColumnSelectionListModel} as its header text with a check box
 * that is ticked while the column is displayed.
 */
class DefaultCheckBoxListCellRenderer extends CheckBoxListCellRenderer {

    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ColumnSelectionListModel model = (ColumnSelectionListModel) list.getModel();
        setSelected(model.isColumnDisplayed((TableColumn) value));
        return this;
    }

    protected String renderValue(Object value) {
        Object header = ((TableColumn) value).getHeaderValue();
        return header == null ? "" : header.toString();
    }
}
