package net.talvomex.gui.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.grid.SortableTreeTableModel;

/**
 * Keeps two lists: allColumns holds every known column, and displayedColumns holds the visible
 * ones in view order. Every TableColumnModel index (getColumn(int), events, selection) refers to a
 * position in displayedColumns.
 */
public class SelectableTableColumnModel implements TableColumnModel, PropertyChangeListener, ListSelectionListener {

    /** The columns currently displayed in the table */
    List displayedColumns;

    /** The array for storing all the data columns of our table */
    List allColumns;

    /** The margin around the columns, default = 1 */
    int            margin          = 0;

    /** The total column width -1 means recalculate */
    int            totalColumnWidth = -1;

    /** The selection model of the table's columns */
    ListSelectionModel listSelectionModel = new DefaultListSelectionModel();

    /** Suppresses change-request events while batch changes are in progress */
    private boolean batch = false;

    /** A Flag indicating whether or not to send out events */
    private boolean eventsDisabled;

    /** Are the columns in the view selectable */
    protected boolean isColumnSelectionAllowed = false;

    /** Whether the column list is shown in the popup */
    protected boolean showColumnListInPopup    = true;

    /**
     * Creates an empty <code>SelectableTableColumnModel</code>.
     * A default <code>ListSelectionModel</code> is created and set
     * as the value of the model's <code>selectionModel</code> property.
     * In addition  the <code>margin</code>
     * is set to 1, and <code>columnSelectionAllowed</code> is set to <tt>false</tt>.
     */
    public SelectableTableColumnModel()
        {
        super();
        displayedColumns = new ArrayList();
        allColumns = new ArrayList();
        margin = 1;

        // Register for events from the ListSelectionModel.
        addListSelectionListener(this);
        }

    /**
     * Creates one column per model column with width 70. The column is added to both lists, so its
     * position in allColumns equals its model index.
     */
    public SelectableTableColumnModel(TableModel model)
        {
        this();

        for(int i=0;i<model.getColumnCount(); i++)
            {
            String name = model.getColumnName(i);

            TableColumn col = new TableColumn(i, 70);
            col.setHeaderValue(name);
            addToAllColumns(col);
            addToDisplay(col);
            }
        }

    /**
     * Each removed event reports the position the column held when it was removed. Later columns
     * shift down, so i only advances past kept columns. For example, clearing three columns fires
     * removed(0) three times. The selection slot of each removed column is removed with it, as in
     * removeColumn; no change request is fired.
     */
    public void clearDisplayedColumns()
        {
        int i=0;
        for(Iterator iterator = displayedColumns.iterator(); iterator.hasNext(); )
            {
            TableColumn stc = (TableColumn) iterator.next();
            if(shouldRemoveColumn(stc))
                {
                if (listSelectionModel != null)
                    {
                    listSelectionModel.removeIndexInterval(i, i);
                    }
                iterator.remove();
                resetColumnWidth();
                fireTableColumnRemoved(i);
                }
            else
                i++;
            }
        }

    /**
     *
     * @param stc The tablecolumn to consider removing.
     * @return true if the tablecolumn should be removed.
     */
    protected boolean shouldRemoveColumn(TableColumn stc)
        {
        return true;
        }

    /**
     * A column that is already displayed is not inserted twice, but the added event still fires.
     * Unlike addColumn, no change request is sent.
     */
    public void addToDisplay(int index, TableColumn aColumn)
        {
        if(!displayedColumns.contains(aColumn))
            displayedColumns.add(index, aColumn);

        resetColumnWidth();
        fireTableColumnAdded(index);
        }

    /**
     * Goes through addColumn, so a change request is fired and the column is appended at the end.
     */
    public void addToDisplay(TableColumn aColumn)
        {
        addColumn(aColumn);
        }

    /**
     * Registers for property changes so that width edits invalidate the cached total. The column
     * is not displayed by this call.
     */
    public void addToAllColumns(TableColumn aColumn)
        {
        allColumns.add(aColumn);
        aColumn.addPropertyChangeListener(this);
        }

    public boolean isColumnDisplayed(TableColumn aColumn)
        {
        return displayedColumns.contains(aColumn);
        }
    public boolean contains(TableColumn aColumn)
        {
        return allColumns.contains(aColumn);
        }

    /**
     * Appends <code>aColumn</code> to the end of the displayed columns held by
     * this <code>SelectableTableColumnModel</code> and notifies the listeners.
     *
     * @param   aColumn		the <code>TableColumn</code> to be added
     * @see     #removeColumn
     */
    public void addColumn(TableColumn aColumn)
        {
        // The change request goes out before the list is modified, so listeners see the layout as
        // it was.
        fireColumnChangeRequested();
        displayedColumns.add(aColumn);
        resetColumnWidth();
        fireTableColumnAdded(displayedColumns.indexOf(aColumn));
        }

    /**
     * Deletes the <code>column</code> from the displayed columns of this model.
     * This method will do nothing if the <code>column</code> is not in the table's
     * column list. This method will send a <code>columnRemoved()</code>
     * notification message to all the listeners on this
     * <code>SelectableTableColumnModel</code>.
     * This can occur when the columns are deleted from a table or the table itself
     * is being deleted.
     * <p>
     * If the column selection state or the selected column change as a result
     * of this change, all listeners are notified.
     *
     * @param   column          the <code>TableColumn</code> to be removed
     * @see     #addColumn
     */
    public void removeColumn(TableColumn column)
        {
        fireColumnChangeRequested();
        int index = displayedColumns.indexOf(column);

        if ((index != -1))
            {
            if (listSelectionModel != null)
                {
                // Adjust the selection model for the removed index.
                listSelectionModel.removeIndexInterval(index, index);
                }

            displayedColumns.remove(index);
            resetColumnWidth();
            fireTableColumnRemoved(index);
            }
        }

    //share changes with column model listeners.
    public void removeAllColumns()
        {
        // Goes from the last column backwards so the indexes still to be visited stay valid. Each
        // removal fires its own events. allColumns is cleared afterwards, so getColumnByModelIndex
        // then returns null.
        for (int i = getColumnCount()-1; i >= 0; i--)
            {
            removeColumn(getColumn(i));
            }
        allColumns.clear();
        }

    /**
     * Moves the column and heading at <code>columnIndex</code>
     * to <code>newIndex</code>.  The old column at <code>columnIndex</code>
     * will now be found at <code>newIndex</code>.  The column selection
     * model is also updated to reflect the column move.
     *
     * @param  columnIndex  the index of column to be moved
     * @param  newIndex     new index to move the column
     */

    public void moveColumn(int columnIndex, int newIndex)
        {
        // A columnMoved event is still sent when nothing moves, but no change request is fired in
        // that case.
        if ((columnIndex == newIndex))
            {
            fireTableColumnMoved(columnIndex, newIndex);
            return;
            }
        fireColumnChangeRequested();
        TableColumn aColumn = (TableColumn)displayedColumns.get(columnIndex);
        displayedColumns.remove(columnIndex);

        // Adjust for selection
        boolean selected = listSelectionModel.isSelectedIndex(columnIndex);
        // Removing and then reinserting the index keeps the selection states of the other columns
        // lined up with their columns after the shift.
        listSelectionModel.removeIndexInterval(columnIndex,columnIndex);

        displayedColumns.add(newIndex, aColumn);
        // The inserted index takes its selection state from a neighbour, so the moved column's own
        // state is set explicitly just below.
        listSelectionModel.insertIndexInterval(newIndex, 1, true);

        if (selected)
            listSelectionModel.addSelectionInterval(newIndex, newIndex);
        else
            listSelectionModel.removeSelectionInterval(newIndex, newIndex);

        fireTableColumnMoved(columnIndex, newIndex);
        }


    /**
     * Sets the width margin to <code>newMargin</code> for each column.
     * @param   newMargin   the new width margin for each column
     * @see     #getColumnMargin
     */
    public void setColumnMargin(int newMargin)
        {
        margin = newMargin;
        }

    //methods for Columns.

    /**
     * Returns the number of all columns in the model.
     * @return the number of all columns in the model.
     */
    public int getAllColumCount()
        {
        return allColumns.size();
        }

    /**
     * Returns the number of displayed columns in the model.
     * @return the number of displayed columns in the model.
     */
    public int getColumnCount()
        {
        return displayedColumns.size();
        }

    /**
     * Returns an <code>Enumeration</code> of the displayed columns in the model.
     * @return an <code>Enumeration</code> of the displayed columns in the model.
     */
    public Enumeration getColumns()
        {
        return new IteratorEnumerationAdapter(displayedColumns.iterator());
        }

    /**
     * Returns the column at position <code>modelIndex</code> among all columns.
     *
     * @param modelIndex the index in the list of all columns
     * @return the <code>TableColumn</code> at that index, or <code>null</code>
     *          if the index is out of range
     */
    public TableColumn getColumnByModelIndex(int modelIndex)
        {
        // Treats the model index as a position in allColumns. This holds only while allColumns is
        // kept in model-index order, as the TableModel constructor builds it.
        return modelIndex>=0 && modelIndex < allColumns.size()?(TableColumn)allColumns.get(modelIndex):null;
        }

    /**
     * Returns the position of the first displayed <code>TableColumn</code>
     * whose <code>identifier</code> is equal to <code>identifier</code>,
     * when compared using <code>equals</code>.
     *
     * @param columnIdentifier the identifier object to search for
     * @return the index of the first <code>TableColumn</code>
     *          in the model whose identifier is
     *          equal to <code>identifier</code>
     * @exception		IllegalArgumentException  if <code>identifier</code>
     *      										  is <code>null</code>,
     *      										  or if no <code>TableColumn</code>
     *      										  has this <code>identifier</code>
     *
     * @see #getColumn
     * @see java.lang.Object#equals
     */
    public int getColumnIndex(Object columnIdentifier)
        {
        // Searches only the displayed columns, so the returned index is valid for getColumn(int).
        if (columnIdentifier == null)
            {
            throw new IllegalArgumentException("columnIdentifier is null");
            }

        for (int i=0; i<displayedColumns.size(); i++)
            {
            TableColumn col = (TableColumn)displayedColumns.get(i);
            // Compare them this way in case the column's identifier is null.
            if ( columnIdentifier.equals(col.getIdentifier()) )
                {
                return i;
                }
            }
        throw new IllegalArgumentException("There is no table column with the column identifier of " + columnIdentifier);
        }


    /**
     * Returns the first <code>TableColumn</code> among all columns whose
     * identifier is equal to <code>columnIdentifier</code>.
     *
     * @param columnIdentifier        the identifier of the column desired
     * @return the matching <code>TableColumn</code>
     * @exception IllegalArgumentException if <code>columnIdentifier</code> is
     *          <code>null</code> or no column has this identifier
     */
    public TableColumn getColumn(Object columnIdentifier)
        {
        // Unlike getColumnIndex, this searches all columns, so the result may be a column that is
        // not currently displayed.
        if (columnIdentifier == null)
            {
            throw new IllegalArgumentException("columnIdentifier is null");
            }

        for (int i=0; i<allColumns.size(); i++)
            {
            TableColumn col = (TableColumn)allColumns.get(i);
            // Compare them this way in case the column's identifier is null.
            if ( columnIdentifier.equals(col.getIdentifier()) )
                {
                return col;
                }
            }
        throw new IllegalArgumentException("There is no table column with the column identifier of " + columnIdentifier);
        }


    /**
     * Returns the <code>TableColumn</code> object for the column at
     * <code>columnIndex</code>.
     *
     * @param columnIndex        the index of the column desired
     * @return the <code>TableColumn</code> object for the column at
     *          <code>columnIndex</code>
     */
    public TableColumn getColumn(int columnIndex)
        {
        // The index refers to displayedColumns; an out-of-range index throws
        // IndexOutOfBoundsException.
        return (TableColumn)displayedColumns.get(columnIndex);
        }

    /**
     * Returns the width margin for the columns in this column model.
     * @return		the <code>columnMargin</code> property
     * @see         #setColumnMargin
     */
    public int getColumnMargin()
        {
        return margin;
        }

    /**
     * Returns the index of the column that lies on the x-coordinate of
     * <code>xPosition</code>, or -1 if no column does.
     *
     * @param  xPosition  the position of the column in x-coordinate to be queried
     * @return the index of the column that lies on the x-coordinate of
     *      <code>xPosition</code>, or -1 if no column does
     */
    public int getColumnIndexAtX(int xPosition)
        {
        // Subtracts widths until the position falls inside a column; the margin is not added. With
        // widths 50 and 80, x=120 gives 70, then -10, so column 1. x=130 ends at 0 and returns -1.
        if (xPosition < 0)
            {
            return -1;
            }

        int columnSize = getColumnCount();

        for(int column=0; column < columnSize ; column++)
            {
            xPosition -= (getColumn(column).getWidth());

            if(xPosition < 0)
                {
                return column;
                }
            }

        return -1;
        }

    /**
     * Returns the total width of all the columns.  Uses caching to speed up
     * performance.
     * @return		the total width of all the columns
     */

    public int getTotalColumnWidth()
        {
        if (totalColumnWidth == -1)
            {
            totalColumnWidth = calculateColumnWidth();
            }
        return totalColumnWidth;
        }

    /**
     * Invoked when a columns property, such as its width, changes.
     * This method is not called when a column is added or removed.
     *
     * @param	evt	a <code>PropertyChangeEvent</code>
     * @see		#addColumn(TableColumn)
     * @see		#removeColumn(TableColumn)
     */

    public void propertyChange(PropertyChangeEvent evt)
        {
        String name = evt.getPropertyName();
        // Only width changes invalidate the cached total. Listeners hear about them as a margin
        // change, because TableColumnModelListener has no width event.
        if ("width".equals(name) || "preferredWidth".equals(name))
            {
            resetColumnWidth();
            fireTableColumnMarginChanged();
            }
        }

    EventListenerList listeners = new EventListenerList();



    /**
     * Adds a listener for table column model events.
     *
     * @see  SelectableTableColumnListener
     * @see TableColumnModelListener
     * @see javax.swing.event.EventListenerList
     */


    public void addColumnModelListener(TableColumnModelListener x)
        {
        listeners.add(TableColumnModelListener.class, x);
        }

    /**
     * Removes a listener for table column model events.
     *
     * @see SelectableTableColumnListener
     * @see TableColumnModelListener
     * @see javax.swing.event.EventListenerList
     */
    public void removeColumnModelListener(TableColumnModelListener x)
        {
        listeners.remove(TableColumnModelListener.class, x);
        }



    public void addListener(SelectableTableColumnListener x)
        {
        listeners.add(SelectableTableColumnListener.class, x);
        }

    public void removeListener(SelectableTableColumnListener x)
        {
        listeners.remove(SelectableTableColumnListener.class, x);
        }


    protected void fireTableColumnAdded(int indexAdded)
        {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);
        // Listeners are notified from the last registered to the first, and each one receives its
        // own event object.
        for(int i = columnListeners.length - 1; i >= 0; i--)
            {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            // The new position travels as toIndex; fromIndex is left at 0.
            listener.columnAdded(new TableColumnModelEvent(this, 0, indexAdded));
            }
        }

    protected void fireTableColumnRemoved(int indexRemoved)
        {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);
        for(int i = columnListeners.length - 1; i >= 0; i--)
            {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            // The removed position travels as fromIndex; toIndex is left at 0.
            listener.columnRemoved(new TableColumnModelEvent(this, indexRemoved, 0));
            }
        }

    protected void fireTableColumnMoved(int fromIndex, int toIndex)
        {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);
        for(int i = columnListeners.length - 1; i >= 0; i--)
            {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            listener.columnMoved(new TableColumnModelEvent(this, fromIndex, toIndex));
            }
        }

    protected void fireTableColumnMarginChanged()
        {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);
        for(int i = columnListeners.length - 1; i >= 0; i--)
            {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            listener.columnMarginChanged(new ChangeEvent(this));
            }
        }

    protected void fireColumnChangeRequested()
        {
        if(!batch && !eventsDisabled)
            {
            EventListener[] columnListeners = listeners.getListeners(SelectableTableColumnListener.class);
            for(int i = columnListeners.length - 1; i >= 0; i--)
                {
                SelectableTableColumnListener listener = (SelectableTableColumnListener) columnListeners[i];
                listener.columnChangeRequested();
                }
            }
        }

    /**
     * Forwards <code>ListSelectionEvent</code>s from the selection model
     * to all registered column model listeners.
     *
     * @see javax.swing.event.EventListenerList
     */

    public void valueChanged(ListSelectionEvent e)    {    fireColumnSelectionChanged(e);    }
    public void columnSelectionChanged(ListSelectionEvent e){    fireColumnSelectionChanged(e);    }

    protected void fireColumnSelectionChanged(ListSelectionEvent e)
        {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);
        for(int i = columnListeners.length - 1; i >= 0; i--)
            {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            listener.columnSelectionChanged(e);
            }
        }

    public void beginBatchChanges()
        {
        this.batch = true;
        }

    /**
     * Fires one change request for the whole batch, unless events are turned off. Batches do not
     * nest: an inner endBatchChanges ends the outer batch too.
     */
    public void endBatchChanges()
        {
        this.batch = false;
        fireColumnChangeRequested();
        }

    public void turnOnEvents()    {        eventsDisabled = false;    }
    public void turnOffEvents()    {        eventsDisabled = true;    }


    /**
     * Adds up the widths of all the displayed columns.
     * @see #getTotalColumnWidth
     */
    private int calculateColumnWidth()
        {
        int totalWidth = 0;
        for (Iterator it = displayedColumns.iterator(); it.hasNext();)
            {
            TableColumn column = (TableColumn)it.next();
            totalWidth += column.getWidth();
            }
        return totalWidth;
        }

    /**
     * Marks the cached total column width invalid.
     * @see #getTotalColumnWidth
     */

    private void resetColumnWidth()
        {
        totalColumnWidth = -1;
        }

    public SelectableColumnViewState getState()
        {
        return getState(null);
        }

    /**
     * Records the displayed columns in view order. Sorted flags and sortedColumns are filled only
     * when a sortable model is given; sortedColumns holds model indexes in the order the sortable
     * model returns them.
     */
    public SelectableColumnViewState getState(SortableTreeTableModel sortable)
        {
        SelectableColumnViewState state = new SelectableColumnViewState();

        for(Iterator it = displayedColumns.iterator(); it.hasNext(); )
            {
            TableColumn tableColumn = (TableColumn) it.next();

            boolean sorted = false;

            if(sortable !=null && tableColumn instanceof SortableTableColumn)
                sorted = sortable.isColumnSorted((SortableTableColumn) tableColumn);

            state.addTableColumnState(tableColumn, sorted);
            }

        if(sortable !=null)
            {
            List sortedColumns = sortable.getSortedColumns();
            for(Iterator it = sortedColumns.iterator(); it.hasNext(); )
                {
                TableColumn tableColumn = (TableColumn) it.next();
                if(tableColumn instanceof SortableTableColumn)
                    state.sortedColumns.add(new Integer(tableColumn.getModelIndex()));
                }
            }
        return state;
        }

    /**
     * A null state is ignored. Columns whose model index is unknown are skipped. A stored width of
     * -1 keeps the column's current preferred width. At most one change request is fired, before
     * the clear; the per-column adds fire only added events.
     */
    public void restoreState(SelectableColumnViewState state, boolean shouldNotifyRequest)
        {
        if(state != null)
            {
            if(shouldNotifyRequest)
                fireColumnChangeRequested();

            // clear and add....
            clearDisplayedColumns();

            for(int col=0; col<state.getColumnCount(); col++)
                {
                int modelIndex = state.modelIndex(col);

                TableColumn tc = getColumnByModelIndex(modelIndex);
                if(tc != null)
                    {
                    if(state.columnWidth(col) != -1)
                        tc.setPreferredWidth(state.columnWidth(col));
                    displayedColumns.add(tc);
                    resetColumnWidth();
                    fireTableColumnAdded(displayedColumns.indexOf(tc));
                    }
                }
            }
        }

    /** Adapts an Iterator to an Enumeration */
    protected static class IteratorEnumerationAdapter implements Enumeration
        {
        /**
         * Wraps a live ArrayList iterator, so changing displayedColumns during enumeration makes
         * the next call throw ConcurrentModificationException.
         */
        Iterator it;
        public IteratorEnumerationAdapter(Iterator it)
            {
            this.it = it;
            }
        public boolean hasMoreElements() {return it.hasNext();}

        public Object nextElement() {return it.next();}
        }

    public void setShowColumnListInPopup(boolean flag)
        {
        showColumnListInPopup = flag;
        }

    public boolean isShowColumnListInPopup()    {        return showColumnListInPopup;    }

    /////////////////////////////////////////////////////////////////
    ////             TableColumn Selection
    /////////////////////////////////////////////////////////////////
    public boolean getColumnSelectionAllowed() {return isColumnSelectionAllowed;}
    /**
     * Sets whether or not column selection is allowed.
     * @param   flag        true if column selection is to be allowed
     * @see     #getColumnSelectionAllowed
     */

    public void setColumnSelectionAllowed(boolean flag) {isColumnSelectionAllowed = flag;}
    /**
         * Returns an array of the indices of all selected columns, in ascending
         * order.
         *
         * @return  the selected columns, or an empty array if no columns
         *      are selected
         * @see #getSelectionModel
     */


    public int[] getSelectedColumns()
        {
        if(listSelectionModel != null)
            {
            int iMin = listSelectionModel.getMinSelectionIndex();
            int iMax = listSelectionModel.getMaxSelectionIndex();

            if((iMin == -1) || (iMax == -1))
                {
                return new int[0];
                }

            // The array is sized to the selected span and then trimmed. For example, with 2 and 5
            // selected the span is 4, n ends at 2, and the result is {2, 5}.
            int[] rvTmp = new int[1+ (iMax - iMin)];
            int  n = 0;
            for(int i = iMin; i <= iMax; i++)
                {
                if(listSelectionModel.isSelectedIndex(i))
                    {
                    rvTmp[n++] = i;
                    }
                }
            int[] rv = new int[n];
            System.arraycopy(rvTmp, 0, rv, 0, n);
            return rv;
            }
        return new int[0];
        }

    /**
     * Returns the number of selected columns.
     *
     * @return  the number of selected columns; zero if no columns are selected
     */
    public int getSelectedColumnCount() {
        if (listSelectionModel != null)
            {
            int iMin = listSelectionModel.getMinSelectionIndex();
            int iMax = listSelectionModel.getMaxSelectionIndex();
            int count = 0;
            for(int i = iMin; i <= iMax; i++)
                {
                if(listSelectionModel.isSelectedIndex(i))
                    {
                    count++;
                    }
                }
            return count;
            }
        return 0;
        }

     //
    // Managing the selection model
    //

    /**
     * Sets the model used by this <code>TableColumnModel</code>
     * for managing column selections to <code>newModel</code>.
     * This model moves its own listener to the new model; other listeners registered on the
     * previous model are not moved.
     *
     * @param   newModel   the new selection model
     * @see     #getSelectionModel
     */
    public void setSelectionModel(ListSelectionModel newModel)
        {
        if (listSelectionModel != null)
            {
            listSelectionModel.removeListSelectionListener(this);
            }
        listSelectionModel = newModel;
        if (newModel != null)
            {
            newModel.addListSelectionListener(this);
            }
        }
    /**
     * Returns the <code>ListSelectionModel</code> that is used to
     * maintain column selection state.
     *
     * @return  the object that provides column selection state
     * @see     #setSelectionModel
     */
    public ListSelectionModel    getSelectionModel()            {        return listSelectionModel;    }

    /**
     * Adds a listener for <code>ListSelection</code> events to the
     * current selection model. <code>null</code> listeners are ignored.
     *
     * @param l         the <code>ListSelectionListener</code>
     * @see ListSelectionEvent
     * @see ListSelectionListener
     */
    public void addListSelectionListener(ListSelectionListener l)
        {
        if(l != null)
            {
            listSelectionModel.addListSelectionListener(l);
            }
        }

    /**
     * Removes a listener for <code>ListSelection</code> events from the
     * current selection model.
     *
     * @param l         the <code>ListSelectionListener</code>
     */
    public void removeListSelectionListener(ListSelectionListener l)
        {
        listSelectionModel.removeListSelectionListener(l);
        }
    }
