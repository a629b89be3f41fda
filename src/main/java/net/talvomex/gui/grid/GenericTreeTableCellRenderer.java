/*
 * Wraps one leaf renderer so that a tree-table column can hold both grouping and leaf rows.
 * Grouping nodes are handed to the table's renderer for TreeTableModel. Leaf nodes are first
 * resolved to the user object of the model column behind the displayed column index, and that
 * value is what the leaf renderer draws.
 */
package net.talvomex.gui.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.CloneableTableCellRenderer;

public class GenericTreeTableCellRenderer extends CloneableTableCellRenderer {

    TableCellRenderer leafRenderer;

    public GenericTreeTableCellRenderer(TableCellRenderer aLeafRenderer) {
        leafRenderer = aLeafRenderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Works only inside a GenericTreeTable; the cast throws ClassCastException for any other
        // table.
        GenericTreeTable treeTable = (GenericTreeTable) table;
        if (value instanceof GenericTreeTableModel.GroupingNode) {
            TableCellRenderer groupRenderer = treeTable.getDefaultRenderer(TreeTableModel.class);
            return groupRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else {
            Object underlyingValue = getUnderlyingValue(value, treeTable, column);
            return leafRenderer.getTableCellRendererComponent(table, underlyingValue, isSelected, hasFocus, row, column);
        }
    }

    private Object getUnderlyingValue(Object value, GenericTreeTable treeTable, int column) {
        if (value instanceof GenericTreeTableModel.LeafNode) {
            GenericTreeTableModel.LeafNode leaf = (GenericTreeTableModel.LeafNode) value;
            return leaf.getUserObject(treeTable.getTheModel().convertDisplayIndexToTableColumn(column));
        } else {
            // Values that are neither grouping nor leaf nodes pass through unchanged.
            return value;
        }
    }

    public TableCellRenderer getLeafRenderer() {
        return leafRenderer;
    }
}
