package net.talvomex.util;

import javax.swing.table.TableModel;

/**
 * Interface for table model that supply a row identity given a particular row.
 *
 */
public interface RowIdTableModel extends TableModel
{
     /**
     * Returns the identity object of the given row.
     */
    public Object getIdentityAt(int row);
}
