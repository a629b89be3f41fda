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

/**
 * Table column model with allowance for addable/removable columns.
 */
@SuppressWarnings({"ClassWithoutConstructor", "WeakerAccess", "unchecked", "ClassWithoutLogger"})
public class SelectableTableColumnModel
    implements TableColumnModel, PropertyChangeListener, ListSelectionListener {
    EventListenerList listeners;
    List displayedColumns;
    List allColumns;
    // The constructor sets this to 1. The margin is only stored and reported and is never added to
    // widths here.
    int margin = 0;
    int totalColumnWidth = -1;
    ListSelectionModel listSelectionModel;
	private boolean batch = false;
	// Only stored and returned; no other method reads it.
	protected boolean isColumnSelectionAllowed = false;
	static Class tableColumnModelListenerClass;
	static Class selectableTableColumnListenerClass;

    public SelectableTableColumnModel() {
        listeners = new EventListenerList();
        listSelectionModel = new DefaultListSelectionModel();
        displayedColumns = new ArrayList();
        allColumns = new ArrayList();
        margin = 1;
        addListSelectionListener(this);
    }
    
    public SelectableTableColumnModel(TableModel model) {
    	this();
    	for (int i = 0; i < model.getColumnCount(); i++) {
    		String name = model.getColumnName(i);
    		// Every column starts 70 wide. Its model index i equals its position in allColumns,
    		// which getColumnByModelIndex relies on.
    		TableColumn col = new TableColumn(i,70);
    		col.setHeaderValue(name);
    		addToAllColumns(col);
    		addToDisplay(col);
    	}
    }

    /**
     * Removes from the currently displayed columns every column for which <code>shouldRemoveColumn</code> returns true.
     */
    public void clearDisplayedColumns() {
    	// i is the position the current column holds after earlier removals, and it advances only
    	// past kept columns. Each columnRemoved event therefore names the column's index at the
    	// moment it was removed. Removing all of three columns fires index 0 three times.
    	int i = 0;
    	for (Iterator iterator = displayedColumns.iterator(); iterator.hasNext();) {
			TableColumn stc = (TableColumn) iterator.next();
			if (shouldRemoveColumn(stc)) {
				if (listSelectionModel != null) {
					listSelectionModel.removeIndexInterval(i, i);
				}
				iterator.remove();
				resetColumnWidth();
				fireTableColumnRemoved(i);
			} else {
				i++;
			}
		}
    }

	// Subclass hook. The default returns true, so clearDisplayedColumns empties the display.
	// allColumns is never touched here.
	protected boolean shouldRemoveColumn(TableColumn stc) {
		return true;
	}
    
	// Accepts 0..getColumnCount(); other values throw. Unlike addColumn, this fires no
	// proposed-change event, and it does not add the column to allColumns.
	public void addToDisplay(int index, TableColumn aColumn) {
        displayedColumns.add(index, aColumn);
        resetColumnWidth();
        // Post columnAdded event notification
        fireTableColumnAdded(index);		
	}
    
	// Delegates to addColumn, so the proposed-change event does fire here. The column is not added
	// to allColumns.
	public void addToDisplay(TableColumn aColumn) {
		addColumn(aColumn);
	}
	
	// getColumnByModelIndex looks columns up by their position in this list. The order of calls
	// here therefore defines the model index that restoreState uses. This model also listens for
	// each column's width changes.
	public void addToAllColumns(TableColumn aColumn) {
		allColumns.add(aColumn);
		aColumn.addPropertyChangeListener(this);
	}
	

    /**
     * Returns true if the given column is currently displayed in the model.
     */
    public boolean isColumnDisplayed(TableColumn aColumn) {
    	return displayedColumns.contains(aColumn);
    }
    
    public boolean contains(TableColumn aColumn) {
    	return allColumns.contains(aColumn);
    }
    
    /**
     * Appends <code>aColumn</code> to the end of the model's list of displayed columns. The moment the column is
     * added, it will notify all listeners with a <code>columnAdded</code> event.
     * 
     * @param aColumn - The TableColumn to be add
     * @see #removeColumn
     * @see #moveColumn
     */
    public void addColumn(TableColumn aColumn) {
    	// Listeners get the proposed-change event before the list changes, so they still see the
    	// old layout. It is dropped while a batch is open.
    	fireColumnChangeRequested();
        // The event index comes from indexOf, the first match, so a column displayed twice reports
        // its earlier position.
        displayedColumns.add(aColumn);
        resetColumnWidth();
        // Post columnAdded event notification
        fireTableColumnAdded(displayedColumns.indexOf(aColumn));
    }

    /**
     * Removes <code>aColumn</code> from the model, it will notify all listners with a <code>columnRemoved</code> event.
     *
     * @param column - The TableColumn to be removed.
     * @see #addColumn
     * @see #moveColumn
     */
    public void removeColumn(TableColumn column) {
    	fireColumnChangeRequested();
        // A column that is not displayed changes nothing, but the proposed-change event has
        // already fired. The selection slot is removed with the column so later selected indices
        // shift along with it.
        int columnIndex = displayedColumns.indexOf(column);
        if (columnIndex >= 0) {
            if (listSelectionModel != null) {
                listSelectionModel.removeIndexInterval(columnIndex, columnIndex);
            }
            displayedColumns.remove(columnIndex);
            resetColumnWidth();
            fireTableColumnRemoved(columnIndex);
        }
    }

    public void removeAllColumns() {
        // Walks from last to first so each removal leaves the remaining indices valid. Each
        // removal fires its own proposed-change and columnRemoved events.
        for (int index = getColumnCount() - 1; index >= 0; index--) {
            removeColumn(getColumn(index));
        }
        allColumns.clear();
    }
    
    /**
     * Moves the column and heading at <code>columnIndex</code> to <code>newIndex</code>. The old column at
     * <code>columnIndex</code> will now be found at <code>newIndex</code>, and its selection state moves with it.
     *
     * @param columnIndex index of column to be moved
     * @param newIndex    new index to move the column
     * @see #addColumn
     * @see #removeColumn
     */
    public void moveColumn(int columnIndex, int newIndex) {
        // Moving a column onto itself still sends listeners a columnMoved event. It fires no
        // proposed-change event and leaves the lists and selection as they are.
        if (columnIndex == newIndex) {
            fireTableColumnMoved(columnIndex, newIndex);
            return;
        }
    	fireColumnChangeRequested();
        
        // A bad columnIndex throws here, after the proposed-change event has already fired but
        // before any list or selection change.
        TableColumn aColumn = (TableColumn) displayedColumns.get(columnIndex);
        displayedColumns.remove(columnIndex);

        // Selection is read at the old index before removeIndexInterval shifts later indices down.
        // After the insert it is applied again at the new index. newIndex counts positions after
        // the removal, so moving 0 to 2 in [A,B,C] gives [B,C,A].
        boolean selected = listSelectionModel.isSelectedIndex(columnIndex);
        listSelectionModel.removeIndexInterval(columnIndex, columnIndex);
        
        displayedColumns.add(newIndex, aColumn);
        // The inserted slot's selection is then set explicitly from the saved flag, so the moved
        // column keeps exactly its own state.
        listSelectionModel.insertIndexInterval(newIndex, 1, true);
        if (selected) {
            listSelectionModel.addSelectionInterval(newIndex, newIndex);
        }
        else {
            listSelectionModel.removeSelectionInterval(newIndex, newIndex);
        }
        fireTableColumnMoved(columnIndex, newIndex);
    }

    public void setColumnMargin(int newMargin) {
        margin = newMargin;
    }

    /**
     * Returns the number of all columns known to the model, displayed or not.
     */
    public int getAllColumCount() {
        return allColumns.size();
    }

    /**
     * Returns the number of displayed columns in the model.
     */
    public int getColumnCount() {
        return displayedColumns.size();
    }

    /**
     * Returns an <code>Enumeration</code> of the displayed columns in the model.
     */
    public Enumeration getColumns() {
    	return new IteratorEnumerationAdapter(displayedColumns.iterator());
    }
    
    protected static class IteratorEnumerationAdapter implements Enumeration {
        
        Iterator it;
        
        public IteratorEnumerationAdapter(Iterator it) {
            this.it = it;
        }
        
        public boolean hasMoreElements() {
            return it.hasNext();
        }
        
        public Object nextElement() {
            return it.next();
        }
    }
    
    // Uses the position in allColumns, not the column's own model index property. An out-of-range
    // index throws rather than returning null.
    public TableColumn getColumnByModelIndex(int modelIndex) {
    	return (TableColumn) allColumns.get(modelIndex);
    }
    
    /**
     * Returns the index of the first displayed column whose identifier is equal to <code>identifier</code>,
     * when compared using <code>equals</code>.
     *
     * @param columnIdentifier - the identifier object to search for
     * @return the index of the first column whose identifier is equal to <code>identifier</code>
     * @throws IllegalArgumentException if <code>identifier</code> is <code>null</code>, or if no
     * <code>TableColumn</code> has this <code>identifier</code>
     * @see #getColumn
     */
    public int getColumnIndex(Object columnIdentifier) {
        if (columnIdentifier == null) {
            throw new IllegalArgumentException("columnIdentifier is null");
        }

        // Only displayed columns are searched. getColumn(Object) searches allColumns, so a hidden
        // column can be found there but not here.
        for (int i = 0; i < displayedColumns.size(); i++) {
        	TableColumn col = (TableColumn) displayedColumns.get(i);
            if (col.getIdentifier().equals(columnIdentifier)) {
                return i;
            }
        }
        throw new IllegalArgumentException("There is no table column with the column identifier of " + columnIdentifier);
    }
    
    public TableColumn getColumn(Object columnIdentifier) {
        if (columnIdentifier == null) {
            throw new IllegalArgumentException("columnIdentifier is null");
        }

        for (int i = 0; i < allColumns.size(); i++) {
        	TableColumn col = (TableColumn) allColumns.get(i);
            if (col.getIdentifier().equals(columnIdentifier)) {
                return col;
            }
        }
        throw new IllegalArgumentException("There is no table column with the column identifier of " + columnIdentifier);
    }

    /**
     * Returns the displayed column at <code>columnIndex</code>.
     */
    public TableColumn getColumn(int columnIndex) {
        return (TableColumn) displayedColumns.get(columnIndex);
    }

    /**
     * Returns the width between the cells in each column.
     */
    public int getColumnMargin() {
        return margin;
    }

    /**
     * Returns the index of the column that lies on the horizontal point <code>xPosition</code>, or -1 if it lies
     * outside the any of the column's bounds.
     *
     * @param xPosition - A point distance from the left edge of the first column.
     * @return the index of the column or -1
     */
    public int getColumnIndexAtX(int xPosition) {
        // Column widths are subtracted in turn, without the margin. With widths 70 and 70, x=100
        // leaves 30 and then -40, giving column 1. x=140 gives -1.
        if (xPosition < 0) {
            return -1;
        }
        int columnSize = getColumnCount();
        for (int column = 0; column < columnSize; column++) {
            xPosition -= getColumn(column).getWidth();
            if (xPosition < 0) {
                return column;
            }
        }
        return -1;
    }

    /**
     * Returns the total width of all the displayed columns.
     */
    public int getTotalColumnWidth() {
        // -1 marks the cached total as stale; resetColumnWidth sets it. The sum of displayed
        // widths, without margins, is recomputed on the next call.
        if (totalColumnWidth == -1) {
            totalColumnWidth = calculateColumnWidth();
        }
        return totalColumnWidth;
    }

    //
    // Property Change listener
    //
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        // Only width and preferredWidth changes invalidate the cached total. Listeners are told
        // through columnMarginChanged.
        if (name == "width" || name == "preferredWidth") {
            resetColumnWidth();
            fireTableColumnMarginChanged();
        }
    }
    //
    // Event firing methods
    //


    public void addColumnModelListener(TableColumnModelListener listener) {
        // The listener key Class is loaded once and cached in the static field. loadClass turns a
        // missing class into NoClassDefFoundError.
        listeners.add(tableColumnModelListenerClass == null ? (tableColumnModelListenerClass = (SelectableTableColumnModel.loadClass("javax.swing.event.TableColumnModelListener"))) : tableColumnModelListenerClass, listener);
    }

    public void removeColumnModelListener(TableColumnModelListener listener) {
        listeners.remove(tableColumnModelListenerClass == null ? (tableColumnModelListenerClass = (SelectableTableColumnModel.loadClass("javax.swing.event.TableColumnModelListener"))) : tableColumnModelListenerClass, listener);
    }
    
    /**
     * Adds a listener for the "ProposedColumnChange" event fired by this model (NB, is fired
     * BEFORE the actual added/remove occurs).
     * 
     * @param listener The SelectableTableColumnListener to add.
     * @see javax.swing.event.EventListenerList
     */
    public void addListener(
        SelectableTableColumnListener listener) {
    	listeners.add(selectableTableColumnListenerClass == null ? (selectableTableColumnListenerClass = (SelectableTableColumnModel.loadClass("net.talvomex.gui.table.SelectableTableColumnListener"))) : selectableTableColumnListenerClass, listener);
    }

    /**
     * Removes a listener for the "ProposedColumnChange" event fired by this model.
     * 
     * @param listener The SelectableTableColumnListener to remove.
     * @see javax.swing.event.EventListenerList
     */
    public void removeListener(
        SelectableTableColumnListener listener) {
    	listeners.remove(selectableTableColumnListenerClass == null ? (selectableTableColumnListenerClass = (SelectableTableColumnModel.loadClass("net.talvomex.gui.table.SelectableTableColumnListener"))) : selectableTableColumnListenerClass, listener);
    }

    protected void fireTableColumnAdded(int indexAdded) {
        EventListener[] currentListeners = listeners.getListeners(tableColumnModelListenerClass == null ? (tableColumnModelListenerClass = (SelectableTableColumnModel.loadClass("javax.swing.event.TableColumnModelListener"))) : tableColumnModelListenerClass);
        // Listeners are notified in reverse order of registration, each with a new event object.
        for (int i = currentListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) currentListeners[i];
            listener.columnAdded(new TableColumnModelEvent(this, 0, indexAdded));
        }
    }

    protected void fireTableColumnRemoved(int indexRemoved) {
        EventListener[] currentListeners = listeners.getListeners(tableColumnModelListenerClass == null ? (tableColumnModelListenerClass = (SelectableTableColumnModel.loadClass("javax.swing.event.TableColumnModelListener"))) : tableColumnModelListenerClass);
        for (int i = currentListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) currentListeners[i];
            listener.columnRemoved(new TableColumnModelEvent(this, indexRemoved, 0));
        }
    }

    protected void fireTableColumnMoved(int fromIndex, int toIndex) {
        EventListener[] currentListeners = listeners.getListeners(tableColumnModelListenerClass == null ? (tableColumnModelListenerClass = (SelectableTableColumnModel.loadClass("javax.swing.event.TableColumnModelListener"))) : tableColumnModelListenerClass);
        for (int i = currentListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) currentListeners[i];
            listener.columnMoved(new TableColumnModelEvent(this, fromIndex, toIndex));
        }
    }

    protected void fireTableColumnMarginChanged() {
        EventListener[] currentListeners = listeners.getListeners(tableColumnModelListenerClass == null ? (tableColumnModelListenerClass = (SelectableTableColumnModel.loadClass("javax.swing.event.TableColumnModelListener"))) : tableColumnModelListenerClass);
        for (int i = currentListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) currentListeners[i];
            listener.columnMarginChanged(new ChangeEvent(this));
        }
    }
    
    protected void fireColumnChangeRequested() {
    	// While a batch is open the event is dropped, not queued. endBatchChanges sends one event
    	// afterwards. The flag is a single boolean, so the first endBatchChanges closes nested
    	// batches.
    	if (!batch) {
        	EventListener[] currentListeners = listeners.getListeners(selectableTableColumnListenerClass == null ? (selectableTableColumnListenerClass = (SelectableTableColumnModel.loadClass("net.talvomex.gui.table.SelectableTableColumnListener"))) : selectableTableColumnListenerClass);
            for (int i = currentListeners.length - 1; i >= 0; i--) {
            	SelectableTableColumnListener listener = (SelectableTableColumnListener) currentListeners[i];
                listener.columnChangeRequested();
            }    		
    	}
    }

    // The constructor registers this model on its own selection model, so selection changes reach
    // column model listeners.
    public void valueChanged(ListSelectionEvent e) {
        fireColumnSelectionChanged(e);
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
        fireColumnSelectionChanged(e);
    }

    protected void fireColumnSelectionChanged(ListSelectionEvent e) {
        EventListener[] currentListeners = listeners.getListeners(tableColumnModelListenerClass == null ? (tableColumnModelListenerClass = (SelectableTableColumnModel.loadClass("javax.swing.event.TableColumnModelListener"))) : tableColumnModelListenerClass);
        for (int i = currentListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) currentListeners[i];
            listener.columnSelectionChanged(e);
        }
    }
    
    /**
     * Called to indicate the start of multiple actions which will add/remove multiple columns in the model; just allows listeners to quiet
     * down and wait while the actions take place.
     */
    public void beginBatchChanges() {
    	this.batch = true;
    }
    
    public void endBatchChanges() {
    	this.batch = false;
    	fireColumnChangeRequested();
    }

    private int calculateColumnWidth() {
        int totalWidth = 0;
        for (Iterator it = displayedColumns.iterator(); it.hasNext();) {
			TableColumn aColumn = (TableColumn) it.next();
            totalWidth += aColumn.getWidth();
		}
        return totalWidth;
    }

    private void resetColumnWidth() {
        totalColumnWidth = -1;
    }
    
	public SelectableColumnViewState getState() {
		SelectableColumnViewState state = new SelectableColumnViewState();
		for (Iterator it = displayedColumns.iterator(); it.hasNext();) {
			TableColumn tableColumn = (TableColumn) it.next();
			state.addTableColumnState(tableColumn);
		}
		return state;
	}

	public void restoreState(SelectableColumnViewState state, boolean shouldNotifyRequest) {
		if (state != null) {
	    	// This is the only proposed-change event restoreState can fire. Clearing and re-adding
	    	// below bypass addColumn.
	    	if (shouldNotifyRequest) {
	    		fireColumnChangeRequested();
	    	}
			clearDisplayedColumns();
	    	for (int col = 0; col < state.getColumnCount(); col++) {
				int modelIndex = state.modelIndex(col);
				// Entries are model indices into allColumns, and an out-of-range one throws. Each
				// column's preferred width is set before it is displayed. A null state leaves the
				// model unchanged.
				TableColumn tc = getColumnByModelIndex(modelIndex);
				if (tc != null) {
					tc.setPreferredWidth(state.columnWidth(col));
			        displayedColumns.add(tc);
			        resetColumnWidth();
			        // Post columnAdded event notification
			        fireTableColumnAdded(displayedColumns.indexOf(tc));
				}
			}
		}
	}
    
    //
    // Selection Model methods
    //
	public boolean getColumnSelectionAllowed() {
		return isColumnSelectionAllowed;
	}

	public void setColumnSelectionAllowed(boolean flag) {
		isColumnSelectionAllowed = flag;
	}

    /**
     * Returns an array of indices of columns selected. The columns are returned in order from the
     * leftmost selected table column for the leftmost selected index to the rightmost selected
     * table column for the rightmost selected index.
     */
    public int[] getSelectedColumns() {
        if (listSelectionModel != null) {
            int iMin = listSelectionModel.getMinSelectionIndex();
            int iMax = listSelectionModel.getMaxSelectionIndex();

            // -1 from either bound means nothing is selected.
            if ((iMin == -1) || (iMax == -1)) {
                return new int[0];
            }

            // Sized to the selected span, then trimmed to the selected count. For example,
            // selection {2,5} gives a span of 4 and a result of length 2.
            int[] rvTmp = new int[1 + (iMax - iMin)];
            int n = 0;
            for (int i = iMin; i <= iMax; i++) {
                if (listSelectionModel.isSelectedIndex(i)) {
                    rvTmp[n++] = i;
                }
            }
            int[] rv = new int[n];
            System.arraycopy(rvTmp, 0, rv, 0, n);
            return rv;
        }
        return new int[0];
    }

    public int getSelectedColumnCount() {
        if (listSelectionModel != null) {
            int iMin = listSelectionModel.getMinSelectionIndex();
            int iMax = listSelectionModel.getMaxSelectionIndex();

            int count = 0;
            for (int i = iMin; i <= iMax; i++) {
                if (listSelectionModel.isSelectedIndex(i)) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Sets the selection model.
     */
    public void setSelectionModel(ListSelectionModel newModel) {
        if (listSelectionModel != null) {
            listSelectionModel.removeListSelectionListener(this);
        }
        listSelectionModel = newModel;
        if (newModel != null) {
            newModel.addListSelectionListener(this);
        }
    }

    /**
     * Returns the current selection model.
     */
    public ListSelectionModel getSelectionModel() {
        return listSelectionModel;
    }

    //
    // ListSelectionModel delegated methods
    //

    public void addListSelectionListener(ListSelectionListener listener) {
        if (listener != null) {
        	listSelectionModel.addListSelectionListener(listener);
        }
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        listSelectionModel.removeListSelectionListener(listener);
    }

	
	// Stands in for class literals in the listener calls. ClassNotFoundException is rethrown as
	// NoClassDefFoundError with the cause attached.
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
