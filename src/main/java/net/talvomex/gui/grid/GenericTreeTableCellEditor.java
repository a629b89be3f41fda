package net.talvomex.gui.grid;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * This cell editor exists because the GRID uses a tree as the model, so the nodes need to be decoded.
 *   
 * Instantiate this class with the table editor for this column and this will delegate to it but strip out
 * the grid node wrapping (if necessary).
 *  
 */
public class GenericTreeTableCellEditor implements TableCellEditor {

    TableCellEditor leafEditor;
    
    public GenericTreeTableCellEditor(TableCellEditor editor){
        this.leafEditor = editor;
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The editor must be installed on a GenericTreeTable; any other JTable makes this cast
        // fail.
        GenericTreeTable grid = (GenericTreeTable)table;
        Object underlyingValue = getUnderlyingValue(value, grid, column);
        return leafEditor.getTableCellEditorComponent(table, underlyingValue, isSelected, row, column);
    }
    
    private Object getUnderlyingValue(Object value, GenericTreeTable treeTable, int column){
        if (value instanceof GenericTreeTableModel.LeafNode){
            GenericTreeTableModel.LeafNode leaf = (GenericTreeTableModel.LeafNode)value;
            // The column argument is a display index. It is converted to its TableColumn before
            // the leaf lookup, because leaves are read by column.
            Object underlyingValue = leaf.getUserObject(treeTable.getTheModel().convertDisplayIndexToTableColumn(column));
            return underlyingValue;
        } else {
            // Values that are not leaves, such as grouping nodes, are passed to the leaf editor
            // unchanged.
            return value;
        }
    }

    /**
     * The edited value is the leaf editor's own and is not wrapped back into a node. The remaining
     * methods forward directly, so listeners attach to the wrapped editor.
     */
    public Object getCellEditorValue() {
        return leafEditor.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent) {
        return leafEditor.isCellEditable(anEvent);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return leafEditor.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
        return leafEditor.stopCellEditing();
    }

    public void cancelCellEditing() {
        leafEditor.cancelCellEditing();
    }

    public void addCellEditorListener(CellEditorListener l) {
        leafEditor.addCellEditorListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        leafEditor.removeCellEditorListener(l);
    }
}
