package net.talvomex.cml.ESPlugin.cell;

import java.awt.Color;

/**
 * This interface defines the method for set/get colors of table cells.<br>
 * <p>
 *</p>
 */

public interface ColoredCell {

    /**
     * Get the foreground color of the cell.
     * @param row, the row of the cell
     * @param column, the column of the cell
     * @return the color of the specified cell
     */

    Color getForeground(int row, int column);

    /**
     * Set the foreground color of the cell.
     * @param row, the row of the cell
     * @param column, the column of the cell
     * @param color, the color of the specified cell
     */
    
    void setForeground(Color color, int row, int column);
    
    /**
     * Set the foreground color for cells in the specified area.
     * @param rows, the rows of the area
     * @param columns, the columns of the area
     * @param color, the color to use for the area
     */
    
    void setForeground(Color color, int[] rows, int[] columns);
    
    /**
     * Get the background color of the cell.
     * @param row, the row of the cell
     * @param column, the column of the cell
     * @return the color of the specified cell
     */
    
    Color getBackground(int row, int column);
    
    /**
     * Set the background color of the cell.
     * @param row, the row of the cell
     * @param column, the column of the cell
     * @param color, the color of the specified cell
     */
    
    void setBackground(Color color, int row, int column);
    
    /**
     * Set the background color of cells in the specified area.
     * @param rows, the rows of the area
     * @param columns, the columns of the area
     * @param color, the color of the area
     */
    
    void setBackground(Color color, int[] rows, int[] columns);
}
