package net.talvomex.cml.ESPlugin.cell;

import java.awt.Dimension;

/**
 * Row and column counts of a table, grown by the add and insert calls and reported as a Dimension.
 */
public interface CellAttribute {

    void addColumn();

    void addRow();

    void insertRow(int row);

    /**
     * Get number of rows and columns in the table.
     * @return number of rows and columns of the table
     */
    Dimension getSize();

    /**
     * Set number of rows and columns in the table
     * @param dim the width and height of the table
     */
    void setSize(Dimension dim);
}
