package net.talvomex.gui.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A {@link GenericTreeTable} that sorts its rows by one or more columns: by clicking the header
 * (see {@link SortingMouseListener}) or through its {@link SortableTreeTableModel}. The header
 * shows an arrow on each sort column, numbered when there are several.
 */
public class SortableTreeTable extends GenericTreeTable {

    /**
     * A table with header-click sorting.
     */
    public SortableTreeTable(SortableTreeTableModel model) {
        this(model, true);
    }

    /**
     * @param model the rows and their sorting
     * @param includeHeaderPopup true to listen to the header (see {@link #addTableHeaderListener()})
     */
    public SortableTreeTable(SortableTreeTableModel model, boolean includeHeaderPopup) {
        super(model);
        getTableHeader().setDefaultRenderer(new SortHeaderRenderer(getTableHeader().getDefaultRenderer()));
        if (includeHeaderPopup) {
            addTableHeaderListener();
        }
    }

    /**
     * Makes header clicks sort the table.
     */
    public void addTableHeaderListener() {
        getTableHeader().addMouseListener(new SortingMouseListener(this));
    }

    /**
     * Removes all sort columns.
     *
     * @param backToUnderlyingOrder true to also put the rows back in the order of the wrapped
     *        table model (this also resets any grouping); false keeps the current row order
     */
    public void clearSorting(boolean backToUnderlyingOrder) {
        ((SortableTreeTableModel) theModel).clearSorting(backToUnderlyingOrder);
        getTableHeader().repaint();
    }

    /**
     * Adds a sort arrow, and the sort priority when there are several sort columns, to the
     * header of each sort column.
     */
    private class SortHeaderRenderer implements TableCellRenderer {
        private TableCellRenderer delegate;

        SortHeaderRenderer(TableCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Component comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (comp instanceof JLabel && column >= 0 && column < getColumnCount()) {
                JLabel label = (JLabel) comp;
                SortableTableColumn col = theModel.convertDisplayIndexToTableColumn(column);
                List sorted = ((SortableTreeTableModel) theModel).getSortedColumns();
                int priority = sorted.indexOf(col);
                if (priority >= 0) {
                    label.setIcon(new SortArrow(col.isSortedAscending()));
                    label.setHorizontalTextPosition(JLabel.LEADING);
                    if (sorted.size() > 1) {
                        label.setText(label.getText() + " " + (priority + 1));
                    }
                } else {
                    label.setIcon(null);
                }
            }
            return comp;
        }
    }

    /**
     * A small filled triangle, pointing up for ascending, down for descending.
     */
    private static class SortArrow implements Icon {
        private static final int SIZE = 7;

        private boolean ascending;

        SortArrow(boolean ascending) {
            this.ascending = ascending;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c.getForeground());
            int top = y + 1;
            int bottom = y + SIZE - 1;
            if (ascending) {
                g.fillPolygon(new int[] {x, x + SIZE / 2, x + SIZE - 1}, new int[] {bottom, top, bottom}, 3);
            } else {
                g.fillPolygon(new int[] {x, x + SIZE / 2, x + SIZE - 1}, new int[] {top, bottom, top}, 3);
            }
        }

        public int getIconWidth() {
            return SIZE;
        }

        public int getIconHeight() {
            return SIZE;
        }
    }
}
