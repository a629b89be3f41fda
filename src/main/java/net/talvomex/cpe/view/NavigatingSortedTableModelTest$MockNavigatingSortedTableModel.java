/*
 * Replaces init and sort of NavigatingSortedTableModel with flag setters, so a test can check
 * which table events trigger a rebuild.
 */
package net.talvomex.cpe.view;

import javax.swing.table.AbstractTableModel;

/**
 * NavigatingSortedTableModel that records whether init() and sort() were called.
 */
class MockNavigatingSortedTableModel extends NavigatingSortedTableModel {

	private boolean sorted;
	private boolean inited;

	public MockNavigatingSortedTableModel(AbstractTableModel model, boolean initialise) {
		super(model, initialise);
		// Clears any flag set while the superclass constructor ran, so each test starts with both
		// false.
		resetFlags();
	}

	protected void init(boolean initialise) {
		inited = true;
	}

	public void sort(boolean ascending) {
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
