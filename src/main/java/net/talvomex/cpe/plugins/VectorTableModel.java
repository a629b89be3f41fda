package net.talvomex.cpe.plugins;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Editable table of strings kept as a Vector of String[] rows, one entry per column. Every change
 * fires a table event; after a cell is edited the subclass hook rowUpdated is called.
 */
public class VectorTableModel extends AbstractTableModel {

    /** The rows, each a String[] with one entry per column. */
    protected Vector rows = new Vector();

    private String[] columnNames;

    /**
     * Creates an empty model.
     *
     * @param columnNames the column headers; their count is the column count
     */
    public VectorTableModel(String[] columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * {@inheritDoc}
     */
    public int getRowCount() {
        return rows.size();
    }

    /**
     * {@inheritDoc}
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * {@inheritDoc}
     */
    public Object getValueAt(int row, int column) {
        return ((String[]) rows.get(row))[column];
    }

    /**
     * Every cell is editable.
     */
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    /**
     * Stores the cell's text, fires the update and then calls rowUpdated.
     */
    public void setValueAt(Object value, int row, int column) {
        ((String[]) rows.get(row))[column] = (value == null) ? "" : value.toString();
        fireTableRowsUpdated(row, row);
        rowUpdated(row);
    }

    /**
     * Adds a row at the end.
     *
     * @param row one string per column
     */
    public void appendRow(String[] row) {
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    /**
     * Removes one row.
     *
     * @param row the index of the row
     */
    public void removeRow(int row) {
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Removes every row.
     */
    public void removeAllRows() {
        rows.clear();
        fireTableDataChanged();
    }

    /**
     * Called after a cell of the row was edited; does nothing here.
     *
     * @param row the index of the edited row
     */
    protected void rowUpdated(int row) {
    }
}
