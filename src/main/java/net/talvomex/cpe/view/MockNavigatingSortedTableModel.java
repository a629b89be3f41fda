/*
 * Test double of the sorted table model whose init and sort only set flags, so a caller can check
 * with isInited and isSorted whether they ran.
 */
package net.talvomex.cpe.view;

import javax.swing.table.AbstractTableModel;

class MockNavigatingSortedTableModel extends NavigatingSortedTableModel {

	private boolean sorted;
	private boolean inited;
	
	public MockNavigatingSortedTableModel(AbstractTableModel model, boolean useDefaultSort) {
		super(model, useDefaultSort);
		// Clears any flag set while the superclass constructor ran, so the flags record only later
		// calls.
		resetFlags();
	}
	
	protected void init(boolean useDefaultSort) {
		inited = true;
	}

	public void sort(boolean useDefaultSort) {
		sorted = true;
	}
	
	public void resetFlags() {
		sorted = false;
		inited = false;
	}
	
	public boolean isSorted() {
		return sorted;
	}
	
	public boolean isInited() {
		return inited;
	}
	
}
