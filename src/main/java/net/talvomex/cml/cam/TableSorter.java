package net.talvomex.cml.cam;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Sorted view of another table model. A click on a column header of the table set with
 * setTableHeader sorts the rows by that column, ascending first, descending on the next click
 * of the same column. Values compare as text, ignoring case; rows keep their model order until
 * the first click.
 */
public class TableSorter extends AbstractTableModel {

    private TableModel model;
    private Integer[] viewToModel;
    private int sortColumn = -1;
    private boolean ascending = true;
    private JTableHeader tableHeader;

    private MouseAdapter headerListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            int viewColumn = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
            ascending = (column == sortColumn) ? !ascending : true;
            sortColumn = column;
            sort();
        }
    };

    /**
     * @param model the model whose rows are shown sorted
     */
    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                sort();
            }
        });
        sort();
    }

    /**
     * Makes clicks on this header sort the rows.
     *
     * @param header the header of the table that shows this model
     */
    public void setTableHeader(JTableHeader header) {
        if (tableHeader != null) {
            tableHeader.removeMouseListener(headerListener);
        }
        tableHeader = header;
        if (tableHeader != null) {
            tableHeader.addMouseListener(headerListener);
        }
    }

    private void sort() {
        viewToModel = new Integer[model.getRowCount()];
        for (int i = 0; i < viewToModel.length; i++) {
            viewToModel[i] = new Integer(i);
        }
        if (sortColumn >= 0) {
            Arrays.sort(viewToModel, new Comparator() {
                public int compare(Object a, Object b) {
                    String s1 = String.valueOf(model.getValueAt(((Integer) a).intValue(), sortColumn));
                    String s2 = String.valueOf(model.getValueAt(((Integer) b).intValue(), sortColumn));
                    int result = s1.compareToIgnoreCase(s2);
                    return ascending ? result : -result;
                }
            });
        }
        fireTableDataChanged();
    }

    private int modelRow(int viewRow) {
        return viewToModel[viewRow].intValue();
    }

    public int getRowCount() {
        return viewToModel.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    /**
     * Cells are shown, not edited.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelRow(row), column);
    }

    /**
     * Renders a cell as an underlined blue link, leaving everything else to another renderer.
     */
    public class HyperLinkCellRenderer implements TableCellRenderer {

        private TableCellRenderer delegate;

        /**
         * @param delegate the renderer that draws the cell before it is made a link
         */
        public HyperLinkCellRenderer(TableCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = delegate.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            if (c instanceof JLabel && value != null) {
                ((JLabel) c).setText("<html><u><font color=\"blue\">" + value + "</font></u></html>");
            }
            return c;
        }
    }
}
