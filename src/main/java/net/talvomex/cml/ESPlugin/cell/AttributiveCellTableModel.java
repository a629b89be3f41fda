package net.talvomex.cml.ESPlugin.cell;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model that keeps, beside each cell's value, the cell's foreground and background colour.
 * The colours are reached through getCellAttribute(), which is both a CellAttribute and a
 * ColoredCell. A cell whose colour was never set has none (null).
 */
public class AttributiveCellTableModel extends DefaultTableModel {

    private ColoredCellAttribute cellAttribute;

    /**
     * @param numRows number of rows
     * @param numColumns number of columns
     */
    public AttributiveCellTableModel(int numRows, int numColumns) {
        super(numRows, numColumns);
        cellAttribute = new ColoredCellAttribute(numRows, numColumns);
    }

    /**
     * @return the colours of the cells, a CellAttribute that is also a ColoredCell
     */
    public CellAttribute getCellAttribute() {
        return cellAttribute;
    }

    /**
     * Adds the column and gives its cells room for colours.
     */
    public void addColumn(Object columnName, Vector columnData) {
        super.addColumn(columnName, columnData);
        cellAttribute.addColumn();
    }

    /**
     * Inserts the row and gives its cells room for colours.
     */
    public void insertRow(int row, Vector rowData) {
        super.insertRow(row, rowData);
        cellAttribute.insertRow(row);
    }

    /**
     * The cells carry colours, not text to edit.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Foreground and background colour of each cell, sized with the table.
     */
    private static class ColoredCellAttribute implements CellAttribute, ColoredCell {

        private int rowSize;
        private int columnSize;
        private Color[][] foreground;
        private Color[][] background;

        ColoredCellAttribute(int numRows, int numColumns) {
            setSize(new Dimension(numColumns, numRows));
        }

        public void addColumn() {
            setSize(new Dimension(columnSize + 1, rowSize));
        }

        public void addRow() {
            setSize(new Dimension(columnSize, rowSize + 1));
        }

        public void insertRow(int row) {
            Color[][] oldForeground = foreground;
            Color[][] oldBackground = background;
            setSize(new Dimension(columnSize, rowSize + 1));
            for (int i = 0; i < rowSize; i++) {
                int from = (i < row) ? i : i - 1;
                if (i != row) {
                    foreground[i] = oldForeground[from];
                    background[i] = oldBackground[from];
                } else {
                    foreground[i] = new Color[columnSize];
                    background[i] = new Color[columnSize];
                }
            }
        }

        public Dimension getSize() {
            return new Dimension(columnSize, rowSize);
        }

        /**
         * Keeps the colours of the cells that remain inside the new size.
         */
        public void setSize(Dimension size) {
            Color[][] newForeground = new Color[size.height][size.width];
            Color[][] newBackground = new Color[size.height][size.width];
            for (int row = 0; row < Math.min(rowSize, size.height); row++) {
                for (int column = 0; column < Math.min(columnSize, size.width); column++) {
                    newForeground[row][column] = foreground[row][column];
                    newBackground[row][column] = background[row][column];
                }
            }
            foreground = newForeground;
            background = newBackground;
            rowSize = size.height;
            columnSize = size.width;
        }

        public Color getForeground(int row, int column) {
            return foreground[row][column];
        }

        public void setForeground(Color color, int row, int column) {
            foreground[row][column] = color;
        }

        public void setForeground(Color color, int[] rows, int[] columns) {
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < columns.length; j++) {
                    setForeground(color, rows[i], columns[j]);
                }
            }
        }

        public Color getBackground(int row, int column) {
            return background[row][column];
        }

        public void setBackground(Color color, int row, int column) {
            background[row][column] = color;
        }

        public void setBackground(Color color, int[] rows, int[] columns) {
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < columns.length; j++) {
                    setBackground(color, rows[i], columns[j]);
                }
            }
        }
    }
}
