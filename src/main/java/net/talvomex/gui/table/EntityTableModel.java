package net.talvomex.gui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model of entities, one per row. Each entity is a <code>java.util.List</code> of its
 * column values, such as an ArrayTableEntity.
 *
 * @see net.talvomex.gui.table.test.ArrayTableEntity
 */
public class EntityTableModel extends AbstractTableModel implements SelectionTrackable
{
    List columnNames;
    boolean editable;
    List entities = new ArrayList();

    /**
     * @param columnNames - the column names, one per column.
     * @param editable - <b>true</b> if the cells may be edited.
     */
    public EntityTableModel(List columnNames, boolean editable)
    {
        this.columnNames = columnNames;
        this.editable = editable;
    }

    /**
     * Adds a row at the end.
     * @param entity - the row, a List of its column values.
     */
    public void add(Object entity)
    {
        entities.add(entity);
        int row = entities.size() - 1;
        fireTableRowsInserted(row, row);
    }

    public int getRowCount()
    {
        return entities.size();
    }

    public int getColumnCount()
    {
        return columnNames.size();
    }

    public String getColumnName(int column)
    {
        return String.valueOf(columnNames.get(column));
    }

    public Object getValueAt(int row, int column)
    {
        return ((List) entities.get(row)).get(column);
    }

    public boolean isSelectionTrackingSupported()
    {
        return true;
    }

    /**
     * The row's entity is its primary key.
     */
    public Object getPrimaryKey(int row)
    {
        return entities.get(row);
    }

    public boolean isCellEditable(int row, int column)
    {
        return editable;
    }

    public void setValueAt(Object value, int row, int column)
    {
        ((List) entities.get(row)).set(column, value);
        fireTableCellUpdated(row, column);
    }
}
