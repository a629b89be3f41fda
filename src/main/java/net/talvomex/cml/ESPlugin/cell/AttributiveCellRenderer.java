package net.talvomex.cml.ESPlugin.cell;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws each cell of an AttributiveCellTableModel in the colours its cell attribute holds. Cells
 * without colours, and selected cells, keep the table's colours.
 */
public class AttributiveCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The table's own colours first, so that uncoloured cells are drawn as usual.
        setForeground(null);
        setBackground(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected && table.getModel() instanceof AttributiveCellTableModel) {
            ColoredCell cellColors =
                (ColoredCell) ((AttributiveCellTableModel) table.getModel()).getCellAttribute();
            int modelColumn = table.convertColumnIndexToModel(column);
            Color foreground = cellColors.getForeground(row, modelColumn);
            Color background = cellColors.getBackground(row, modelColumn);
            if (foreground != null) {
                setForeground(foreground);
            }
            if (background != null) {
                setBackground(background);
            }
        }
        return this;
    }
}
