package net.talvomex.cpe.view;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import net.talvomex.util.SortedTableModel;

/**
 * Adjusts functionality {@link SortedTableModel} so that the model is only rebuilt
 * by a call to init() when rows are inserted into or removed from the underlying model;
 * plain updates leave it unchanged.
 */
public class NavigatingSortedTableModel extends SortedTableModel {

	/**
	 * Constructor.
	 * @param model the TableModel to sort over.
	 * @param initialise initialise the NavigatingSortedTableModel over
	 * <code>model</code>.
	 */
	public NavigatingSortedTableModel(AbstractTableModel model, boolean initialise) {
		super(model, initialise);
	}
	
	/**
	 * Unless the event is an {@link TableModelEvent#UPDATE}, reinitialise
	 * and resort the model so as to reflect the insertion or deletion of rows.
	 * @param tme the action occuring upon the underlying model
	 * that this <code>NavigatingSortedTableModel</code> is being sorted over.
	 */
	public void tableChanged(TableModelEvent tme) {
		// A Control has performed an action that would have changed this model.
		if(tme.getType() != TableModelEvent.UPDATE) {
			// Reinitialise and resort ascending. UPDATE events skip both, so an edited value keeps
			// its current row position.
			init(false);
			sort(true);
		}
	}
}
