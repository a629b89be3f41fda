package net.talvomex.cpe.view;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.MultipleCompositePolicyElement;

import org.jdom.JDOMException;

/**
 * <p>
 * Utility class that manages the "Edit" operation for one or more elements in
 * the ListPolicyElement. This also handles the GUI interaction required to
 * avoid attribute veto conditions.
 * </p>
 * 
 * <p>
 * Derived classes specialize the edit vetoed message and the actual edit
 * completion.
 * </p>
 * 
 */
public class EditVetoDialogHandlerStrategy extends VetoDialogHandlerStrategy {
	/**
	 * The editing session title
	 */
	protected String title;

	/**
	 * The message key for the edit prefix. The veto prompt for a single item
	 * when doing an edit session.
	 */
	public static final String EDIT_TITLE_PREFIX = "UI.EditListSection";

	/**
	 * The component the opens the editting dialog.
	 */
	protected JComponent openingComponent;

	/**
	 * The MultipleCompositePolicyElement which represents that data in the
	 * editing dialog.
	 */
	protected MultipleCompositePolicyElement multiElement;

	/**
	 * The controller of the editing dialog.
	 */
	public PolicyElementController editingController;

	/**
	 * Create an edit veto dialog handler for the selected rows of this list
	 * controller. Use EDIT_TITLE_PREFIX as the title string.
	 * 
	 * @param controller
	 *            the ListPolicyElementController that owns the list.
	 */
	public EditVetoDialogHandlerStrategy(ListPolicyElementController controller) {
		this(controller, EDIT_TITLE_PREFIX);
	}

	/**
	 * Create an edit veto dialog handler for the selected rows of this list
	 * controller.
	 * 
	 * @param controller
	 *            the ListPolicyElementController that owns the list.
	 * @param title
	 *            the editing session title
	 */
	public EditVetoDialogHandlerStrategy(ListPolicyElementController controller,
			String title) {
		// The superclass always receives EDIT_TITLE_PREFIX. The title argument is used only as the
		// dialog title in process().
		super(controller, EDIT_TITLE_PREFIX);
		this.title = title;
	}

	/**
	 * Verify with the table model that the edit is allowed.
	 */
	public void verify(Object element) throws PolicyDomVetoException {
		listController.getTableModel().verifyEdit(
				getMultipleCompositePolicyElement(element));
	}

	/**
	 * Take the values from the editing dialog and copy them into the selected
	 * list elements.
	 */
	public void success(Object element) throws Exception {
		MultipleCompositePolicyElement multiElement;
		// Uses the model of the passed controller, not the field of the same name.
		multiElement = getMultipleCompositePolicyElement(element);
		multiElement.updateSelectedElements(listController.getTableModel());
		ListPolicyElement listElement = (ListPolicyElement) listController
				.getModel();
		listElement.fireItemChanged();
	}

	/**
	 * Extract and type cast the MultipleCompositePolicyElement from the
	 * PolicyElementController.
	 * 
	 * @param element
	 *            PolicyElementController which is the source of the work model
	 * @return the MultipleCompositePolicyElement of the element controller.
	 */
	protected MultipleCompositePolicyElement getMultipleCompositePolicyElement(
			Object element) {
		// The element must be a PolicyElementController whose model is a
		// MultipleCompositePolicyElement, otherwise a ClassCastException is thrown.
		return (MultipleCompositePolicyElement) ((PolicyElementController) element)
				.getModel();
	}

	/**
	 * Rollback the edit. Nothing is required in this overridden method.
	 */
	public void failure(Object element) throws Exception {
	}

	/**
	 * Display a single element editing dialog.
	 */
	public boolean process(Object element) throws JDOMException, IOException {
		return listController.showSingleItemDialog(title,
				(PolicyElementController) element);

	}

	/**
	 * A true return value indicates that the the editting dialog should be
	 * displayed. The default strategy is to return true.
	 * 
	 * @return flag to indicate whether edit dialog is to be shown.
	 */
	public boolean shouldCallProcess() {
		return true;
	}

	/**
	 * The attributes that prevent an edit.
	 */
	public String[] getPreventAttributeNames() {
		return listController.getTableModel().getPreventEditAttributes();
	}

	/**
	 * @return the message key for an edit vetoed message dialog, detailed
	 *         version.
	 */
	public String getDetailedPreventMessageKey() {
		return "UI.ListPolicyElement.EditVetoed.SpecificMessage";
	}

	/**
	 * @return the message key for an edit vetoed message dialog.
	 */
	public String getGeneralPreventMessageKey() {
		return "UI.ListPolicyElement.EditVetoed.Message";
	}

	/**
	 * Edit the selected list elements.
	 * 
	 * @param selections
	 *            array of integers selecting list elements to edit.
	 * @return the list of changes. The list is empty if the editing session
	 *         was canceled.
	 */
	public List edit(int[] selections) throws Exception {
		// Null means the filter was canceled. Nothing was created, so finalizeEdit is skipped.
		if (prepareEdit(selections) == null) {
			return Collections.EMPTY_LIST;
		} else {
			List changes = Collections.EMPTY_LIST;
			try {
				changes = listController.handleVetoStrategy(this,
						editingController);
			} finally {
				// Runs whenever handleVetoStrategy returns or throws, even with no changes, so the
				// working element and controller are always disposed.
				finalizeEdit(changes);
			}
			return changes;
		}
	}

	/**
	 * Start the process of editing. Selections are taken from the
	 * ListPolicyElementController selection model.
	 * 
	 * @return the editing controller, or null if the edit was canceled.
	 */
	public PolicyElementController prepareEdit() throws JDOMException,
			IOException {
		return prepareEdit(listController.getSelectedRows());
	}

	/**
	 * Start the process of editing. If no rows pass the filter, the editing
	 * controller is made read-only.
	 * 
	 * @param rows
	 *            int[] the rows to select in the list for the edit operation.
	 * @return the editing controller, or null if the edit was canceled.
	 */

	public PolicyElementController prepareEdit(int[] rows) throws JDOMException,
			IOException {
		// Discards any in-progress cell edit before rows are filtered and copied.
		listController.getView().cancelCellEditing();
		PolicyElementController controllerArg = null;
		int[] selections;
		try {
			selections = listController.filterList(rows, this);
		} catch (ListPolicyElementController.FilterListCancelException cancelException) {
			return null;
		}
		multiElement = (MultipleCompositePolicyElement) listController
				.getTableModel().create(
						(selections.length == 0) ? rows : selections);
		editingController = createEditingController();
		if (selections.length == 0) {
			editingController.setReadOnly();
		}
		return editingController;
	}

	/**
	 * Create the editing controller for the edit process.
	 */
	protected PolicyElementController createEditingController() throws JDOMException, IOException {
		return listController.getTableModel()
				.createWorkingPolicyElementController(multiElement);
	}

	/**
	 * Close down editing session, indicating changes.
	 * 
	 * @param changes
	 *            the list of changes to work on.
	 */
	public void finalizeEdit(List changes) {
		// Relies on multiElement and editingController set by a prepareEdit call that did not
		// return null.
		multiElement.dispose();
		disposeController();

		if (!changes.isEmpty()) {
			int[] selections = listController.getSelectedRows();
			if (selections.length > 0) {
				// After sorting, the first and last entries are the lowest and highest rows. For
				// example, rows 7, 2 and 5 update the range 2 to 7, including unselected rows 3, 4
				// and 6.
				Arrays.sort(selections);
				listController.getTableModel().fireTableRowsUpdated(
						selections[0], selections[selections.length - 1]);
			} else {
				// With no selection left, the whole table is refreshed.
				listController.getTableModel().fireTableDataChanged();
			}
		}
	}

	/**
	 * Dispose the editing controller.
	 */
	protected void disposeController() {
		editingController.dispose();
	}
}
