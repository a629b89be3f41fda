/*
 * Holds an editable snapshot of which removable columns of a GridTableModel are shown, and exposes
 * it as a Swing list model for a check-box list. The constructor fixes the row order and copies
 * each column's current displayed flag into a parallel boolean array. setDisplayColumn then
 * changes only that array and notifies list listeners, so the table model itself is never written
 * by this class. canBeRemoved and isColumnGrouped ask the column and the table model directly.
 */
package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ColumnSelectionModel implements ListModel {

	GridTableModel model;
	EventListenerList listeners;
	List allColumns;
	/**
	 * Parallel to allColumns: entry i is the pending displayed flag for allColumns.get(i), and its
	 * length is fixed at construction.
	 */
	boolean[] columnEnabled;
	
	public ColumnSelectionModel(GridTableModel model) {
		this.model = model;
		listeners = new EventListenerList();
		allColumns = sortToDisplayOrder();
		columnEnabled = new boolean[allColumns.size()];
		int index = 0;
		for (Iterator i = allColumns.iterator(); i.hasNext();) {
			SortableTableColumn col = (SortableTableColumn)i.next();
			columnEnabled[index] = model.isColumnDisplayed(col);
			index++;
		}
	}

	/**
	 * Displayed columns come first, in their current order, and hidden ones are appended after
	 * them; e.g. displayed [C, A] and all [A, B, C] give [C, A, B].
	 */
	private List sortToDisplayOrder() {
		List orderedList = new ArrayList(model.getDisplayedColumns(GenericTreeTableModel.REMOVABLE_COLUMNS));
		for (Iterator i = model.getAllColumns(GenericTreeTableModel.REMOVABLE_COLUMNS).iterator(); i.hasNext();) {
			Object o = i.next();
			if (!orderedList.contains(o)) {
				orderedList.add(o);
			}
		}
		return orderedList;
	}
	
	public int getSize() {
		return allColumns.size();
	}

	public Object getElementAt(int index) {
		return allColumns.get(index);
	}

	public boolean isColumnDisplayed(SortableTableColumn col) {
		int index = allColumns.indexOf(col);
		if (index < 0) {
			return false;
		} else {
			return columnEnabled[index];
		}
	}
	
	public boolean isColumnGrouped(SortableTableColumn col) {
		
		return model.isColumnGrouped(col);
	}

	public boolean setDisplayColumn(SortableTableColumn col, boolean enabled) {
		int index;
		index = allColumns.indexOf(col);
		if (index < 0) {
			return false;
		} else {
			int displayed = 0;
			for (int i = 0; i < columnEnabled.length; i++) {
				if (columnEnabled[i])
					displayed++;
			}
			// Refuses to hide anything while at most one column is ticked, so the selection never
			// becomes empty; with only A ticked, hiding A, or even an already hidden column,
			// returns false and fires nothing.
			if (displayed <= 1 && !enabled)
				return false;
			columnEnabled[index] = enabled;
			fireContentsChanged(index);
			return true;
		}
	}

	protected void fireContentsChanged(int index) {
		Object[] list = listeners.getListeners(javax.swing.event.ListDataListener.class);
		// Equal bounds mark one row.
		ListDataEvent evt = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index);
		for (int i = 0; i < list.length; ++i) {
			((ListDataListener) list[i]).contentsChanged(evt);
		}

	}

	public void addListDataListener(ListDataListener l) {

		listeners.add(javax.swing.event.ListDataListener.class, l);
	}

	public void removeListDataListener(ListDataListener l) {

		listeners.remove(javax.swing.event.ListDataListener.class, l);
	}

	public boolean canBeRemoved(SortableTableColumn col) {
		return (col.isRemovable() && !isColumnGrouped(col));
	}
}
