package net.talvomex.cml.ESPlugin.cell;

import java.awt.Font;

/**
 * The interface for getting and setting table cell font
 */

public interface CellFont {

    /**
    * Get the font for the table cell
    * @param row, index of row of the cell
    * @param column, index of column of the cell
    * @return The font of the cell
    */

    Font getFont(int row, int column);

    /**
     * Set the font for the table cell
     * @param row, index of row of the cell
     * @param column, index of column of the cell
     */

    void setFont(Font font, int row, int column);

    /**
     * Set the font for the area
     * @param rows, array of row indices for the area
     * @param columns, array of column indices for the area
     */

    void setFont(Font font, int[] rows, int[] columns);
}
