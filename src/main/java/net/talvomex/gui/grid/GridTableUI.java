package net.talvomex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table UI that paints the cells and grid lines within the clip area.
 */
public class GridTableUI extends BasicTableUI
{
    public void paint(Graphics g, JComponent c) {
        // An empty table paints nothing, not even grid lines.
        if (table.getRowCount() <= 0 || table.getColumnCount() <= 0) {
            return; // No data
        }

        Rectangle userClip = g.getClipBounds();

        Point upperLeft = userClip.getLocation();
        // Subtract 1 because the clip's right and bottom edges are exclusive. A clip at x 0 with
        // width 100 ends at pixel 99.
        Point lowerRight = new Point(userClip.x + userClip.width - 1,
                                     userClip.y + userClip.height - 1);

        // Points outside the table fall back to the first or last index. For example, a clip
        // reaching below the last row paints up to rowCount - 1.
        int firstRow = getRowAtPoint(upperLeft, 0);
        int lastRow = getRowAtPoint(lowerRight, table.getRowCount() - 1);
        int firstColumn = getColumnAtPoint(upperLeft, 0);
        int lastColumn = getColumnAtPoint(lowerRight, table.getColumnCount() - 1);

        paintTable(g, firstRow, firstColumn, lastRow, lastColumn);
    }


    /**
     * Paints the table data.
     * @param g         Graphics to paint into.
     * @param firstRow  First row to paint
     * @param firstColumn Index of first column to paint
     * @param lastRow   Index of last row to paint
     * @param lastColumn  Index of last column to paint
     */
    private void paintTable(Graphics g, int firstRow, int firstColumn,
                            int lastRow, int lastColumn) {
        Color originalColor = g.getColor();

        JTableHeader header = table.getTableHeader();

        TableColumn draggedColumn = (header == null) ? null :
                                    header.getDraggedColumn();

        TableColumnModel cm = table.getColumnModel();
        for (int row = firstRow; row <= lastRow; row++) {
            int gridXStart = 0;
            int gridXEnd = 0;
            int ybottom = 0;
            Rectangle draggedCellBounds = null;
            int draggedCol = -1;

            // Steps to the next column by probing one pixel past the current column's right edge
            // plus margin. Beyond the last column the index is -1, which ends the loop.
            for (int col = firstColumn;
                 col <= lastColumn && col >= 0;
                 col = cm.getColumnIndexAtX(gridXEnd + 1)) {
                Rectangle cellBounds = table.getCellRect(row, col, false);
                TableColumn tableCol = cm.getColumn(col);
                // The dragged column is painted after the other columns of the row, at its dragged position.
                if (tableCol != draggedColumn) {
                    paintCell(g, cellBounds, row, col);
                } else {
                    draggedCellBounds = new Rectangle(cellBounds);
                    draggedCol = col;
                }

                if (col == firstColumn) {
                    gridXStart = cellBounds.x;
                }
                gridXEnd = cellBounds.x + cellBounds.width +
                           cm.getColumnMargin();
                ybottom = cellBounds.y + cellBounds.height;

                // Account for the fill between cell width boundaries.
                if (table.getShowVerticalLines()) {
                    g.setColor(table.getGridColor());
                    // Drawn on the last pixel before the next column starts.
                    g.drawLine(gridXEnd - 1, cellBounds.y, gridXEnd - 1,
                               ybottom);
                }
            }

            if (draggedCellBounds != null) {
                draggedCellBounds.x += header.getDraggedDistance();
                paintCell(g, draggedCellBounds, row, draggedCol);
            }

            if (table.getShowHorizontalLines()) {
                g.setColor(table.getGridColor());
                // The line spans only the columns painted in this row and sits at the row's
                // bottom.
                g.drawLine(gridXStart, ybottom, gridXEnd, ybottom);
            }
        }

        // Restores the caller's color after the grid colors were set.
        g.setColor(originalColor);
    }


    /**
     * Paint one cell, using the specified Graphics.
    *
    * @param  g        Graphics to paint into.
    * @param  cellRect Rectangle that contains the table cell.
    * @param  row      Row to paint
    * @param  column   Column to paint
    */
    private void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
        if (table.isEditing() && table.getEditingRow() == row &&
            table.getEditingColumn() == column) {
            // The live editor paints itself as a child of the table, so it is only positioned here
            // and not drawn through a renderer.
            Component component = table.getEditorComponent();
            component.setBounds(cellRect);
            component.validate();
        } else {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component component = table.prepareRenderer(renderer, row, column);
            rendererPane.paintComponent(g, component, table, cellRect.x,
                                        cellRect.y,
                                        cellRect.width, cellRect.height, true);
            // Removes the renderer from the renderer pane after painting.
            component.getParent().remove(component);
        }
    }


    /**
     * Return the index of the column at point p,
     * or defaultColumn if p lies outside the bounds of the JTable.
     */
    private int getColumnAtPoint(Point p, int defaultColumn) {
        int col = table.columnAtPoint(p);
        if (col < 0) {
            col = defaultColumn;
        }
        return col;
    }


    /**
     * Return the index of the row at point p,
     * if p lies outside the bounds of the JTable, return defaultRow.
     */
    private int getRowAtPoint(Point p, int defaultRow) {
        int row = table.rowAtPoint(p);
        if (row < 0) {
            row = defaultRow;
        }
        return row;
    }
}
