package net.talvomex.cpe.view;

import java.util.List;
import java.util.Map;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * Handles the conversion from the ListPolicyElement model to the TableModel expected by the JTable.
 * Each row refers the the original ListPolicyElement. Each column in the row is obtained from
 * the rendering value for an element of the RecordPolicyElement for that row. 
 */
public class ListRow implements StateHandler, Comparable {

	/**
	 * Set to null by dispose(); getRenderingValue for any column but 0 fails after that.
	 */
	private CompositePolicyElement element;
	private int cachedRowIndex = -1; // The row index whose elements are held in cachedRowList.
	private List cachedRowList;
	/**
	 * Replaced on every setStates call. Until the first call, all state queries go to
	 * NullStateDisplay.INSTANCE.
	 */
	private StateDisplay stateDisplay = NullStateDisplay.INSTANCE;
	
	/**
	 * Constructor.
	 * @param element the <code>CompositePolicyElement</code> to associate with this row.
	 */
	public ListRow(CompositePolicyElement element) {
		this.element = element;
		// Registers this row with the element so that state changes reach it through setStates.
		this.element.addStateHandler(this);
	}
	
	/**
	 * Getter for the <code>CompositePolicyElement</code> associated with this row.
	 * @return The <code>CompositePolicyElement</code> associated with this row.
	 */
	public CompositePolicyElement getElement() {
		return element;
	}
	
	/**
	 * Returns the <code>PolicyElement</code> to display as a column of this row.
	 * @param rowIndex of the row whose value is to be looked up.
	 * Warning: There are the users row index. Since this implementation
	 * uses an internal caching mechanism, using the row index out of
	 * the users control is invalid and no batter than a random number.
	 * @param columnIndex the column to display obtain the value for.
	 * @return the <code>PolicyElement</code> to display as column <code>columnIndex</code>
	 * of the current row <code>rowIndex</code>.
	 */
	public Object getRenderingValue(int rowIndex, int columnIndex) {
		// Column 0 renders the row itself, so element columns are shifted by one. Column 3 reads
		// index 2 of the visible table elements.
		if (columnIndex == 0) {
			return this;
		}
		else {
			// Only a change of rowIndex refreshes the list. Further calls with the same index
			// reuse the list fetched earlier.
			if (cachedRowIndex != rowIndex) {
				// refresh the cache row list and row index.
				cachedRowIndex = rowIndex;
				// TODO: optimize to only retrieve the table elements.
				cachedRowList = element.collectVisibleTableElements();
			}
			return cachedRowList.get(columnIndex - 1);
		}
	}
	
	
	private boolean isInState(String stateKey) {
		return stateDisplay.isInState(stateKey);
	}

	public boolean isInError() {
		return stateDisplay.isError();
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateHandler#isMixed()
	 */
	public boolean isMixed() {
		return stateDisplay.isMixed();
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateHandler#getStateDisplay()
	 */
	public StateDisplay getStateDisplay() {
		return stateDisplay;
	}

	public void dispose() {
		element = null;
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateHandler#setStates(java.util.Map, net.talvomex.cpe.model.PolicyElement)
	 */
	public void setStates(Map states, PolicyElement changedElement) {
		stateDisplay = StateDisplayFactory.create(states, changedElement, ListRowStateDisplayImpl.class);
	}

	// This method is used to sort a set of ListRows. 
	// Sequential order of sort (descending priority):
	// removed element, added element, mixed element, error element.
	// return 1 means greater, return -1 means less.
	public int compareTo(Object object) {
		// Throws ClassCastException for anything but a ListRow.
		ListRow compareListRow = (ListRow) object;
		int result = 0;
		
		// States are checked in fixed priority and the first that differs decides. A row in the
		// state compares greater, so an ascending sort puts removed rows last.
		result = compareState("removed", compareListRow);
		if (result != 0)
			return result;
		
		result = compareState("added", compareListRow);
		if (result != 0)
			return result;
		
		result = compareState("mixed", compareListRow);
		if (result != 0)
			return result;
		
		result = compareState("error", compareListRow);
		if (result != 0)
			return result;
		
		// Both rows are in the same states.
		return 0;
	}

	/**
	 * Returns 1 if only this row is in the state, -1 if only the other row is, and 0 if both or
	 * neither are.
	 */
	private int compareState(String state, ListRow compareRow) {
		int compareResult = 0;
		boolean inState = this.isInState(state);
		boolean inOtherState = compareRow.isInState(state);
		if (inState && !inOtherState) {
			compareResult = 1;
		}
		else if (inOtherState && !inState) {
			compareResult = -1;
		}
		return compareResult;
	}
}
