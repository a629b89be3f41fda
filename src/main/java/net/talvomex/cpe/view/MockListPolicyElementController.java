package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElementTransaction;
import net.talvomex.cpe.testdata.TestSwingUtils;

/**
 * Mock ListPolicyElementController for testing.
 *
 * public methods provided to support testing add, remove, moveUp and moveDown.
 */
public class MockListPolicyElementController extends ListPolicyElementController {

	/**
	 * These are indices into the list built by getActionList. They must stay consecutive from 0,
	 * because ArrayList.add(index, element) throws when the index exceeds the current size.
	 */
	public static int ADD_ACTION = 0;
	public static int REMOVE_ACTION = 1;
	public static int EDIT_ACTION = 2;
	public static int UP_ACTION = 3;
	public static int DOWN_ACTION = 4;
	public static int COPY_ACTION = 5;
	public static int PASTE_ACTION = 6;
	public static int FILTER_ACTION = 7;
	public static int GROUPBY_ACTION = 8;
	public static int RESETGROUP_ACTION = 9;
	public static int SELECTCOLUMNS_ACTION = 10;
	public static int CLEARSORTING_ACTION = 11;

	private EditDialogChangeStrategy dialogChangeStrategy;

	public MockListPolicyElementController(ListPolicyElement listPolicyElement) {
		super(listPolicyElement, new LinkManager(), new DependencyManager());
	}

	public List handleAdd() throws Exception {
		return super.handleAdd();
	}
	
	/**
	 * Allows for an editing of an already existing entry, without requiring
	 * using the Swing interface.
	 * This method selects the Table row <code>rowToEdit</code> and manipulates
	 * it accordingly.
	 */
	public List handleEdit(int rowToEdit) throws Exception {
		// The row is selected before the superclass call so that the edit acts on it, as the
		// method comment describes.
		selectRow(rowToEdit);
		return super.handleEdit("");
	}

	public void handleRemove() throws Exception {
		super.handleRemove();
	}
	
	public void handleMoveUp() {
		super.handleMoveUp();
	}
	
	public void handleMoveDown() {
		super.handleMoveDown();
	}
	
	/**
	 * Selects Row <code>rowIdx</code> of the GridTable that this Controller contains.
	 * @param rowIdx the Row to select, or -1 to clear the selection.
	 * Note: Symantics are the same as JTable.setRowSelectionInterval(int, int), except there is 
	 * only one Row being set.
	 */
	public void selectRow(int rowIdx) {
		JTable innerGrid = (JTable)TestSwingUtils.getComponentByName(this, "Table");
		// -1 clears the selection. Any other value must be a valid row index of the table.
		if (rowIdx == -1) {
			innerGrid.clearSelection();
		}
		else {
			innerGrid.setRowSelectionInterval(rowIdx, rowIdx);
		}
	}
	
	/**
	 * Sets up this controller to perform manipulations on its 
	 * GridPanel when the EditDialog is disposed of.
	 * @param dialogChangeStrategy the strategy to perform the necessary changes.
	 */
	public void setDialogChangeStrategy(EditDialogChangeStrategy dialogChangeStrategy) {
		this.dialogChangeStrategy = dialogChangeStrategy;
	}
	
	/* (non-Javadoc)
	 * Overridden to allow for the modelling of a DialogEdit without requiring Swing.
	 */
	protected boolean showSingleItemDialog(String id, PolicyElementController policyElementController) {
		// The transaction is opened before the strategy runs, so the strategy's model changes can
		// be rolled back when it declines the edit.
		PolicyElementTransaction trx = new PolicyElementTransaction(policyElementController.getModel());

		// setDialogChangeStrategy must have been called first, otherwise this throws
		// NullPointerException.
		boolean doEdit = dialogChangeStrategy.doEdit(policyElementController);
		if (!doEdit) {
			try {
				// A failing rollback is ignored, and the declined edit is still reported as false.
				trx.rollback();
			}
			catch (Exception e) {}
		}
		return doEdit;
	}
	
	/* (non-Javadoc)
	 * Delegates to the EditDialogChangeStrategy.
	 */
	protected int showVetoDialog(String elementName, PolicyDomVetoException pdve) {
		return dialogChangeStrategy.showVetoDialog(elementName, pdve);
	}
	

	public ArrayList getActionList() {
		// Entries are added in index order, so each add appends at the end.
		ArrayList list = new ArrayList();
		list.add(ADD_ACTION, addAction);
		list.add(REMOVE_ACTION, removeAction);
		list.add(EDIT_ACTION, editAction);
		list.add(UP_ACTION, upAction);
		list.add(DOWN_ACTION, downAction);
		list.add(COPY_ACTION, copyAction);
		list.add(PASTE_ACTION, pasteAction);
		list.add(FILTER_ACTION, filterAction);
		list.add(GROUPBY_ACTION, gridGroupByAction);
		list.add(RESETGROUP_ACTION, gridResetGroupAction);
		list.add(SELECTCOLUMNS_ACTION, gridSelectColumnsAction);
		list.add(CLEARSORTING_ACTION, clearSortingAction);
		return list;
	}


	/**
	 * Interface to allow for custom manipulation of the GridPanel when
	 * performing a simulated Edit Dialog disposal.
	 */
	public interface EditDialogChangeStrategy {
		/**
		 * Performs a custom strategy after a simulated Edit Dialog.
		 * @param policyElementController the PolicyElementController that was 
		 * created and whose model should be manipulated upon calling this
		 * method.
		 * @return true if the Edit dialog should commit it changes, false 
		 * otherwise.
		 */
		public boolean doEdit(PolicyElementController policyElementController);

		public int showVetoDialog(String string, PolicyDomVetoException pdve); 
	}
	
}
