package net.talvomex.cpe.plugins;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor whose component is a button. The button's owner opens its own dialog, puts the new
 * text in currentText and ends editing with stopCellEditing (or cancelCellEditing).
 */
public class TableCellButtonEditor extends AbstractCellEditor implements TableCellEditor {

    /** The text of the cell being edited; the value handed back to the table. */
    public String currentText;

    private JButton button;

    /**
     * Creates the editor.
     *
     * @param button the component shown in the cell while it is edited
     */
    public TableCellButtonEditor(JButton button) {
        this.button = button;
    }

    /**
     * {@inheritDoc}
     */
    public Object getCellEditorValue() {
        return currentText;
    }

    /**
     * Takes the cell's text as currentText and shows it on the button.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        currentText = (String) value;
        button.setText(currentText);
        return button;
    }
}
