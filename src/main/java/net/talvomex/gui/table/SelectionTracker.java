package net.talvomex.gui.table;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * abstracts the notion of maintaining a record of which rows are selected even when the number of rows might change and/or their ordering might change. 
 * It works best when the underlying data model has a natural primary key for each record. Doing this using the view coordinates is heavily discouraged!
 *
 */
public class SelectionTracker implements ListSelectionListener {
	JTable table;
	SelectionTrackable trackable; 
	HashSet selectedPrimaryKeys;
	int[] selectedCols;
	
	/**
	 * 
	 * @param aTable
	 * @param aTrackable
	 * @throws IllegalStateException  if the aTrackable is not able to supply primary keys
	 */
	public SelectionTracker(JTable aTable, SelectionTrackable aTrackable){
		table = aTable;
		trackable = aTrackable;
		selectedPrimaryKeys = new HashSet();
		selectedCols = null;			// value will only be set if the table has cell selection  enabled
		
		// Checked after the fields are assigned; a failure means no tracker is returned.
		if(!trackable.isSelectionTrackingSupported())
			throw new IllegalStateException("The trackable given does not support selection tracking.  Check and make sure all the models composed in your TableModel support the SelectionTrackable interface");
	}
	
	/**
	 * 
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e){
		// Adjusting events are ignored, so a drag is recorded once, when it ends.
		if (!e.getValueIsAdjusting()){
			// Only row-selection events rebuild the key set. Column selection events leave it
			// alone but still refresh the columns below.
			if (e.getSource().equals(table.getSelectionModel())){
				// get the primary keys of all the selected rows.... 
				int[] rows = table.getSelectedRows();
				// A new set replaces the old one rather than clearing it. Sets handed out earlier
				// by getPrimaryKeys or saveAndClearPrimaryKeys are therefore left unchanged.
				selectedPrimaryKeys = new HashSet(rows.length);		// clear out all the selected primary keys... 
				for (int i = 0; i < rows.length; i++) {
					Object primaryKey = trackable.getPrimaryKey(rows[i]);
					selectedPrimaryKeys.add(primaryKey);
				}
			} 
			if (table.getCellSelectionEnabled()){
				selectedCols = table.getColumnModel().getSelectedColumns(); 
			} else {
				selectedCols =null; 		// in a NEW situation, it might not be... so lets erase it to avoid misinterpreting...
			}
		} 
	}
	
	/**
	 * The caller owns the returned set, and tracking restarts with an empty one.
	 */
	public Set saveAndClearPrimaryKeys(){
		Set tmp =  selectedPrimaryKeys;
			selectedPrimaryKeys = new HashSet();		// clear out all the selected primary keys....  
		return tmp;
	}
	
	public Set getPrimaryKeys(){
		return selectedPrimaryKeys;
	}
	
	public int[] saveAndClearSelectedCols(){
		int[] tmp = selectedCols;
		selectedCols =null; 		// in a NEW situation, it might not be... so lets erase it to avoid misinterpreting...
		return tmp;
	} 
	
	public int[] getSelectedCols(){
		return selectedCols;
	}
	
	public void restore(Set primaryKeys){
		restore(primaryKeys, selectedCols);
	}
	/**
	 * will try and restore the rows and columns specified in here... 
	 * @param primaryKeys
	 * @param selectedColumns
	 */
	public void restore(Set primaryKeys, int[] selectedColumns){
		// Columns are restored before rows, and only when cell selection is on.
		if (table.getCellSelectionEnabled() && selectedColumns!=null)	
			restoreColumnSelection(selectedColumns); 
		restoreRowSelection(primaryKeys); 
	}
	
	/** do our best to restore the selected rows 
	 * 
	 */
	private void restoreRowSelection(Set primaryKeys){
		ListSelectionModel lm = table.getSelectionModel();
		// Adjusting is set so that listeners, including this tracker, act on a single final event;
		// finally makes sure it is reset.
		lm.setValueIsAdjusting(true);
		try {
			// An empty set selects nothing, since the loop condition fails at once.
			if (primaryKeys!= null ){ // even if size is 0 or 1... 
				int size = trackable.getRowCount(); 
				// The scan stops once as many rows are selected as there are keys. Rows already
				// selected before the call count toward that limit.
				for (int row = 0; row < size && table.getSelectedRowCount()< (primaryKeys.size()); row++) {
					Object pk = trackable.getPrimaryKey(row); 
					// Adds to the selection; rows already selected stay selected.
					if(primaryKeys.contains(pk))
						lm.addSelectionInterval(row, row);
				}
			}
		} finally {
			lm.setValueIsAdjusting(false);
		} 
	}
	
	/** restore the selected columns... 
	 * 
	 */
	private void restoreColumnSelection(int[] selectedColumns){
		ListSelectionModel clm = table.getColumnModel().getSelectionModel(); 
		if (clm != null){ 
			clm.setValueIsAdjusting(true);
			for (int column = 0; column < selectedColumns.length; column++) {
				// The stored column indexes are view positions, so they only point at the same
				// columns if the column order has not changed.
				clm.addSelectionInterval(selectedColumns[column], selectedColumns[column]);
			}
			clm.setValueIsAdjusting(false);
		} 
	}
}
