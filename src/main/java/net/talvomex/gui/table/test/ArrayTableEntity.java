package net.talvomex.gui.table.test;

import java.util.AbstractList;

/**
 * A row of an EntityTableModel held in an array: one value per column.
 *
 * @see net.talvomex.gui.table.EntityTableModel
 */
public class ArrayTableEntity extends AbstractList
{
    Object[] values;

    /**
     * @param values - the column values; the array is used, not copied.
     */
    public ArrayTableEntity(Object[] values)
    {
        this.values = values;
    }

    public Object get(int column)
    {
        return values[column];
    }

    public Object set(int column, Object value)
    {
        Object old = values[column];
        values[column] = value;
        return old;
    }

    public int size()
    {
        return values.length;
    }
}
