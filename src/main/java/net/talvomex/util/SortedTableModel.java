/*
 * Keeps a sorted view of a delegate table model. The rows array maps each view row to a delegate
 * row index; it is rebuilt in delegate order whenever the delegate reports a change and is then
 * re-sorted. The sort keys live in two parallel lists of model column indices and ascending flags,
 * with the first entry as the primary key. sort applies them from last to first and relies on the
 * stable Arrays.sort, so earlier keys dominate. Row.compareTo reads the shared modelSortColumn
 * field, so each pass sets it before sorting. addMouseListener must be called with the JTable
 * before header clicks, getSortedColumns or convertColumnIndexToView can work, because they use
 * the stored table.
 */
package net.talvomex.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.i18n.I18n;

/**
 * A sorted table model allows for table model sorting. This sorts numbers, dates and strings.
<br/> This handles blanks and handles multiple columns. The columns are sorted by clicking the header; shift-click adds further sort columns. <br/>
This implementation is delegate based
 */

public class SortedTableModel extends AbstractTableModelDecorator implements TableModelListener, RowIdTableModel, Sortable
{
    /**
     * Arrow icons loaded in the static block from resources next to this class. The header
     * renderer shows UP_ICON on ascending sort columns and DOWN_ICON on descending ones.
     */
    public final static ImageIcon UP_ICON;

    public final static ImageIcon DOWN_ICON;

    /**
     * View-to-model row map: rows[v].index is the delegate row shown at view row v. Example: after
     * sorting, rows holding indices 2, 0, 1 show delegate row 2 first.
     */
    protected Row[] rows;

    /**
     * Column the Row comparator currently reads. It is -1 until a sort runs; after sort() it is
     * left at the primary (first listed) column, because that pass runs last.
     */
    protected int modelSortColumn = -1;

    /**
     * When true, right-button clicks on the header do not change the sort.
     */
    private boolean ignoreRightClickSort = false;

    /**
     * Model column indices of the sort keys in priority order. colsSortedAscending holds the
     * matching Boolean at the same position, so both lists must always be changed together.
     */
    private ArrayList sortedColumnIndices = new ArrayList();

    private ArrayList colsSortedAscending = new ArrayList();

    /**
     * Optional Comparator per model column, keyed by Integer; Row.compareTo consults it before its
     * built-in rules.
     */
    private Map columnComparators = new HashMap();

    /**
     * Upper bound on the sort keys that shift-click can build up; setColumnSorted and
     * addSortColumn do not check it.
     */
    public final static int MAX_SORTED_COLS = 4;

    private MouseAdapter tableHeaderMouseListener;

    private JTableHeader tableHeader;

    protected JTable table;

    /**
     * Gates the header click handler. It is false until addMouseListener runs, and setEnabled can
     * turn click sorting off without removing the listener.
     */
    private boolean enabled;
    static {
        // The class lookup is cached in sortedTableModelClass, so the second icon reuses the class
        // found for the first. getResource resolves the file name relative to this class's
        // package.
        UP_ICON  = new ImageIcon(((SortedTableModel.sortedTableModelClass == null) ? (SortedTableModel.sortedTableModelClass = SortedTableModel.loadClass("net.talvomex.util.SortedTableModel")) : SortedTableModel.sortedTableModelClass).getResource("uparrow.gif"));

        DOWN_ICON  = new ImageIcon(((SortedTableModel.sortedTableModelClass == null) ? (SortedTableModel.sortedTableModelClass = SortedTableModel.loadClass("net.talvomex.util.SortedTableModel")) : SortedTableModel.sortedTableModelClass).getResource("downarrow.gif"));
    }

    public SortedTableModel(AbstractTableModel model)
    {
        this(model, false);
    }

    public SortedTableModel(AbstractTableModel model, boolean ignoreRightClickSort)
    {
        super(model);
        // Builds the identity map before listening, so the first delegate event finds rows ready.
        // No event is fired because no listener can be attached yet.
        init(false);
        delegateModel.addTableModelListener(this);
        this.ignoreRightClickSort = ignoreRightClickSort;
    }

    protected void init(boolean notifyDataChanged)
    {
        // Sized from the delegate's current row count, so rows added to or removed from the
        // delegate are reflected only after this runs again.
        rows = new Row[delegateModel.getRowCount()];
        for (int i = 0; i < rows.length; i++)
        {
            rows[i] = new Row(i);
        }
        if (notifyDataChanged)
        {
            fireTableDataChanged();
        }
    }

    public void addComparator(int column, Comparator comparator)
    {
        columnComparators.put(new Integer(column), comparator);
    }

    /**
     * Returns false both for columns that are not sort keys and for descending keys; the Boolean
     * at the matching position in colsSortedAscending decides the rest.
     */
    public boolean isSortedAscending(int column)
    {
        int sortedColIndex = sortedColumnIndices.indexOf(new Integer(column));

        if ((sortedColumnIndices.size() == 0) || (sortedColIndex == -1))
        {
            return false;
        }
        else
        {
            boolean isSortedAscending = ((Boolean) colsSortedAscending.get(sortedColIndex)).booleanValue();

            if (isSortedAscending)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    public void sortDescending(TableColumn column)
    {
        sortDescending(column.getModelIndex());
    }

    public void sortAscending(TableColumn column)
    {
        sortAscending(column.getModelIndex());
    }

    public void sortAscending(int column)
    {
        sortAscending(column, true);
    }

    /**
     * Replaces all sort keys with this one column and sorts by it alone.
     */
    public void sortAscending(int modelColumn, boolean notifyDataChanged)
    {
        setColumnSorted(modelColumn, true, true);

        sort(modelColumn, true, notifyDataChanged);
    }

    public void sortDescending(int modelColumn)
    {
        sortDescending(modelColumn, true);
    }

    public void sortDescending(int modelColumn, boolean notifyDataChanged)
    {
        setColumnSorted(modelColumn, false, true);
        sort(modelColumn, false, notifyDataChanged);
    }

    private MouseAdapter createSortAdapter()
    {
        // Assigns the field as well as returning the adapter, so removeMouseListener can find it
        // later.
        return this.tableHeaderMouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent event)
            {
                if (!enabled)
                {
                    return;
                }

                // Double clicks, clicks already consumed, and right clicks while
                // ignoreRightClickSort is set leave the sort unchanged.
                if (!event.isConsumed() && !(event.getClickCount() > 1) && !(SwingUtilities.isRightMouseButton(event) && ignoreRightClickSort))
                {
                    int testCursor = event.getComponent().getCursor().getType();

                    // a resize cursor means the user is dragging a column border
                    if ((testCursor == Cursor.W_RESIZE_CURSOR) || (testCursor == Cursor.E_RESIZE_CURSOR))
                    {
                        return;
                    }

                    // columnAtPoint gives -1 when the click lies past the last column, and such
                    // clicks are ignored.
                    int tableColumn = table.columnAtPoint(event.getPoint());

                    if (tableColumn < 0)
                    {
                        return;
                    }

                    // Sort keys are stored as model columns, so they still hold after the user
                    // reorders columns in the view.
                    int modelColumn = table.convertColumnIndexToModel(tableColumn);

                    Integer colIntegerIndex = new Integer(modelColumn);

                    // Shift-click builds a multi-column sort. A new column is appended as the
                    // lowest-priority ascending key, up to MAX_SORTED_COLS, and a column already
                    // listed keeps its place but flips direction. Example: with A ascending and B
                    // descending, shift-click on B gives A ascending, B ascending.
                    if (event.isShiftDown())
                    {
                        if (sortedColumnIndices.indexOf(colIntegerIndex) == -1)
                        {
                            if (sortedColumnIndices.size() < MAX_SORTED_COLS)
                            {
                                addSortColumn(modelColumn, true);
                            }
                            else
                            {
                                // A fifth key is refused with a beep and no re-sort.
                                Toolkit.getDefaultToolkit().beep();

                                return;
                            }
                        }
                        else
                        {
                            toggleSort(colIntegerIndex);
                        }
                    }
                    else
                    {
                        // A plain click on the sole sort column flips its direction. A plain click
                        // anywhere else drops all keys and sorts by that column ascending.
                        if ((sortedColumnIndices.size() == 1) && sortedColumnIndices.get(0).equals(colIntegerIndex))
                        {
                            toggleSort(colIntegerIndex);
                        }
                        else
                        {
                            setColumnSorted(modelColumn, true, true);
                        }
                    }
                    sort();
                    updateTableHeaderIcons(table);
                }
            }
        };
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Wraps the header's current default renderer so it draws the sort icons, and creates the
     * click adapter only once. It also stores the table that later lookups and the click handler
     * use, and enables click sorting.
     */
    public void addMouseListener(JTable table)
    {
        this.table = table;

        TableCellRenderer defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();

        table.getTableHeader().setDefaultRenderer(new TableHeaderRenderer(defaultHeaderRenderer));

        if (tableHeaderMouseListener == null)
        {
            tableHeaderMouseListener = createSortAdapter();
            updateTableHeaderIcons(table);
        }
        this.tableHeader = table.getTableHeader();
        tableHeader.addMouseListener(tableHeaderMouseListener);
        this.enabled = true;
    }

    /**
     * Does not look for an existing entry for columnIndex, so with clearPreviousSort false the
     * same column can be listed twice. The click handler checks with indexOf before calling
     * addSortColumn.
     */
    public void setColumnSorted(int columnIndex, boolean sortAscending, boolean clearPreviousSort)
    {
        if (clearPreviousSort)
        {
            sortedColumnIndices.clear();
            colsSortedAscending.clear();
        }
        addSortColumn(columnIndex, sortAscending);
    }

    /**
     * Flips the direction of a listed key in place and keeps its priority. An unlisted column is
     * ignored, and nothing is re-sorted here.
     */
    protected void toggleSort(Integer columnIndex)
    {
        int colsSortedIndex = sortedColumnIndices.indexOf(columnIndex);

        if (colsSortedIndex == -1)
        {
            return;
        }
        Boolean ascending = (Boolean) colsSortedAscending.get(colsSortedIndex);

        if (ascending.booleanValue())
        {
            colsSortedAscending.set(colsSortedIndex, new Boolean(false));
        }
        else
        {
            colsSortedAscending.set(colsSortedIndex, new Boolean(true));
        }
    }

    public void sort()
    {
        sort(true);
    }

    /**
     * Runs one stable sort per key from lowest to highest priority, so the last pass (the primary
     * key) decides the order and ties keep the order set by the lower keys. Example: keys [A asc,
     * B desc] sort by B descending first, then by A ascending, leaving rows with equal A in
     * descending B order. With notifyDataChanged, listeners are told after every pass. With no
     * keys, the rows keep their current order and one change event is still fired.
     */
    public void sort(boolean notifyDataChanged)
    {
        for (int i = sortedColumnIndices.size() - 1; i >= 0; i--)
        {
            int columnIndex = ((Integer) sortedColumnIndices.get(i)).intValue();

            boolean isSortAscending = ((Boolean) colsSortedAscending.get(i)).booleanValue();
            sort(columnIndex, isSortAscending, notifyDataChanged);
        }

        if (notifyDataChanged && sortedColumnIndices.isEmpty())
        {
            fireTableDataChanged();
        }
    }

    private void sort(int modelColumn, boolean sortAscending, boolean notifyDataChanged)
    {
        // Must be set before sorting, because every Row comparison made by Arrays.sort reads
        // modelSortColumn.
        modelSortColumn = modelColumn;

        if (sortAscending)
        {
            Arrays.sort(rows);
        }
        else
        {
            // Descending order negates the row comparison rather than reversing the sorted array.
            // Equal rows therefore keep their previous relative order, and the multi-key passes
            // stay stable.
            Arrays.sort(rows, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    Row obj1 = (Row) o1;
                    Row obj2 = (Row) o2;
                    return obj1.compareTo(obj2) * -1;
                }
            });
        }
        if (notifyDataChanged)
        {
            fireTableDataChanged();
            if (table != null)
            {
                updateTableHeaderIcons(table);
            }
        }
    }

    protected void updateTableHeaderIcons(JTable table)
    {
        table.getTableHeader().resizeAndRepaint();
    }

    public void removeMouseListener(JTable table)
    {
        if (tableHeaderMouseListener != null)
        {
            this.tableHeader = table.getTableHeader();
            tableHeader.removeMouseListener(tableHeaderMouseListener);
        }
    }

    /**
     * Linear search from a delegate row to its view row. Returns -1 when the index is not present,
     * for example when it is beyond the delegate's row count at the last init.
     */
    public int getVisibleIndex(int index)
    {
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i].index == index)
                return i;
        }
        return -1;
    }

    /**
     * Maps a view row to its delegate row and returns -1 for any row outside the current array.
     */
    public int getModelIndex(int row)
    {
        if ((row >= rows.length) || (row < 0))
        {
            return -1;
        }
        return rows[row].index;
    }

    /**
     * Notifies the delegate's listeners first. Because this model listens to the delegate, that
     * call reaches tableChanged, which rebuilds and re-sorts rows before this model's own
     * listeners receive the update event.
     */
    public void fireTableRowsUpdated(int firstRow, int lastRow)
    {
        ((AbstractTableModel) delegateModel).fireTableRowsUpdated(firstRow, lastRow);

        super.fireTableRowsUpdated(firstRow, lastRow);
    }

    /**
     * Any delegate change, whatever its kind or rows, discards the current order. It rebuilds rows
     * in delegate order at the new row count, reapplies every sort key and fires a full
     * data-changed event.
     */
    public void tableChanged(TableModelEvent e)
    {
        init(false);
        sort(true);
    }

    public int getSortColumn()
    {
        return modelSortColumn;
    }

    /**
     * Only forgets the column used by the comparator; the sort keys and header icons stay as they
     * are.
     */
    public void resetSortColumn()
    {
        modelSortColumn = -1;
    }

    public void clearSortColumns()
    {
        sortedColumnIndices.clear();
        colsSortedAscending.clear();

        modelSortColumn = -1;
    }

    public void addSortColumn(TableColumn column, boolean ascending)
    {
        addSortColumn(column.getModelIndex(), ascending);
    }

    public void addSortColumn(int column, boolean ascending)
    {
        sortedColumnIndices.add(new Integer(column));
        colsSortedAscending.add(new Boolean(ascending));
    }

    /**
     * Translates the view row to a delegate row first, so for a row out of range the delegate is
     * asked for row -1. Returns null when the delegate supplies no identities.
     */
    public Object getIdentityAt(int row)
    {
        if (delegateModel instanceof RowIdTableModel)
        {
            return ((RowIdTableModel) delegateModel).getIdentityAt(getModelIndex(row));
        }
        else return null;
    }

    /**
     * Lists the view TableColumns of the sort keys in priority order, skipping keys whose model
     * column is not currently shown in the table.
     */
    public List getSortedColumns()
    {
        List sortedColumns = new ArrayList();

        for (int i = 0; i < sortedColumnIndices.size(); i++)
        {
            int index = ((Integer) sortedColumnIndices.get(i)).intValue();

            int columnIndex = convertColumnIndexToView(index);

            if (columnIndex < 0)
            {
                continue;
            }

            javax.swing.table.TableColumn column = table.getColumnModel().getColumn(columnIndex);
            sortedColumns.add(column);
        }
        return sortedColumns;
    }

    /**
     * Negative indices are returned unchanged. Otherwise it searches the table's column model and
     * gives -1 when no view column shows that model column.
     */
    public int convertColumnIndexToView(int modelColumnIndex)
    {
        if (modelColumnIndex < 0)
        {
            return modelColumnIndex;
        }
        TableColumnModel cm = table.getColumnModel();

        for (int column = 0; column < table.getColumnCount(); column++)
        {
            if (cm.getColumn(column).getModelIndex() == modelColumnIndex)
            {
                return column;
            }
        }
        return -1;
    }

    /**
     * The actual row object, comparing rows by the current sort column of the delegate model.
     */

    protected class Row implements Comparable
    {
        /**
         * Delegate row index this view slot stands for. It is fixed for the life of the Row; only
         * the Row's position in rows changes.
         */
        public int index;

        public Row(int index)
        {
            this.index = index;
        }

        /**
         * Compares the two delegate rows by modelSortColumn. Identical references, including two
         * nulls, are equal, and null sorts before any value. A registered column comparator wins.
         * Two Strings use the default-locale Collator. A Comparable value falls back to
         * case-insensitive toString comparison if its compareTo rejects the other value's type,
         * and anything else compares by toString ignoring case.
         */
        public int compareTo(Object other)
        {
            Row otherRow = (Row) other;
            Object value1 = delegateModel.getValueAt(index, modelSortColumn);

            Object value2 = delegateModel.getValueAt(otherRow.index, modelSortColumn);

            if (value1 == value2)
                return 0;

            if (value1 == null)
                return -1;
            if (value2 == null)
                return 1;

            Comparator comparator = (Comparator) columnComparators.get(new Integer(modelSortColumn));

            if (comparator != null)
            {
                return comparator.compare(value1, value2);
            }

            if ((value1 instanceof String) && (value2 instanceof String))
            {
                return Collator.getInstance().compare(value1, value2);
            }

            if (value1 instanceof Comparable)
            {
                try
                {
                    return ((Comparable) value1).compareTo(value2);
                }
                catch (java.lang.ClassCastException cce)
                {
                    return value1.toString().compareToIgnoreCase(value2.toString());
                }
            }
            else
                return value1.toString().compareToIgnoreCase(value2.toString());
        }
    }

    /**
     * The renderer decorator for the table header.
     */
    protected class TableHeaderRenderer implements TableCellRenderer
    {
        /**
         * Header renderer that was in place before wrapping; it does the actual drawing.
         */
        private TableCellRenderer renderer;

        public TableHeaderRenderer(TableCellRenderer anOldRenderer)
        {
            this.renderer = anOldRenderer;
        }

        /**
         * Note table column is the view location of the column This actually is passed to the old renderer to do the rendering. This method
         * then keeps in sync with the sort models sorting. Every time the table is re rendereed it looks for the current icons. This are
         * updated when the model is synchronized this is the most reliable way to force them to show up. And mouse clicks are handled by
         * there own adapter.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int tableColumn)
        {
            Component rendereredComponent = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, tableColumn);

            if (rendereredComponent instanceof JLabel)
            {
                JLabel theLabel = (JLabel) rendereredComponent;

                // The renderer receives the view column, so it is converted to a model column to
                // look up the sort keys.
                int convertedCol = table.convertColumnIndexToModel(tableColumn);

                int sortedColumnIndex = sortedColumnIndices.indexOf(new Integer(convertedCol));

                if (sortedColumnIndex > -1)
                {
                    boolean isSortedAscending = ((Boolean) colsSortedAscending.get(sortedColumnIndex)).booleanValue();

                    if (isSortedAscending)
                    {
                        theLabel.setIcon(UP_ICON);
                    }
                    else
                    {
                        theLabel.setIcon(DOWN_ICON);
                    }
                    // Puts the text to the left of the arrow icon.
                    theLabel.setHorizontalTextPosition(SwingConstants.LEFT);
                }
                else
                {
                    // Clears the icon, so a column that is no longer a sort key loses its arrow.
                    theLabel.setIcon(null);
                }
                // The tooltip text comes from the I18n bundle, with the column's label text as its
                // argument.
                theLabel.setToolTipText(I18n.getInstance().getString("iss.sortmodel.column.tooltip", new Object[] { theLabel.getText() }));
            }
            return rendereredComponent;
        }
    }
    /**
     * Cache for the class object used by the icon static initializers; the first lookup fills it.
     */
    static Class sortedTableModelClass;

    /*
     * Used by the UP_ICON and DOWN_ICON static initializers to load a class by name;
     * a ClassNotFoundException is converted to a NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
            try
              {
                return Class.forName(className);
              }
           catch (java.lang.ClassNotFoundException e)
               {
                 throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
               }
   }
}
