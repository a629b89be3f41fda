package net.talvomex.util;

import javax.swing.table.AbstractTableModel;

/**
 * Base table model for JTable whose rows provide an identity
 */
public abstract class RowIdAbstractTableModel extends AbstractTableModel
  implements RowIdTableModel { }
