package net.talvomex.cpe.view;

import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.CompositePolicyElement;

import org.jdom.JDOMException;

/**
 * Handle the add case when displaying a VetoState in a 
 * {@link PolicyElementDialog}.
 */
public class AddVetoDialogHandlerStrategy extends VetoDialogHandlerStrategy {

	/**
	 * The PolicyElementController used for editing the new element.
	 */
	public PolicyElementController editingController;
	
	/**
	 * @param controller from whose view the element editor dialog is
	 *   summoned.
	 */
	public AddVetoDialogHandlerStrategy(ListPolicyElementController controller) {
		// "UI.AddListSection" is passed on to the base strategy as this strategy's resource key.
		super(controller, "UI.AddListSection");
	}
	/**
	 * Verify the table model of the list controller is ok
	 * with the addition of the new element.
	 * @param controller the controller of the {@link PolicyElementDialog}
	 * @throws PolicyDomVetoException if the element cannot be added. 
	 */
	public void verify(Object controller) throws PolicyDomVetoException {
		// The creator is set on the working model before verification, so verifyAddition sees the
		// marked element.
		CompositePolicyElement model = (CompositePolicyElement)((PolicyElementController)controller).getModel();
		model.setCreator('A');
		listController.getTableModel().verifyAddition(model);
	}
	
	/**
	 * Call <code>addSuccess</code> on the controller to finish processing
	 * the successful add.
	 * @param controller the controller of the {@link PolicyElementDialog}
	 * @see ListPolicyElementController#addSuccess(CompositePolicyElement)
	 */
	public void success(Object controller) throws IOException, JDOMException {
		CompositePolicyElement model = (CompositePolicyElement)((PolicyElementController)controller).getModel();
		listController.addSuccess(model);
	}
	/**
	 * Dispose of the working element.
	 * @param controller the controller of the {@link PolicyElementDialog}
	 */
	public void failure(Object controller) {
		// A failed or vetoed add discards the working element; nothing has been added to the list
		// model.
		CompositePolicyElement model = (CompositePolicyElement)((PolicyElementController)controller).getModel();
		model.dispose();
	}
	/**
	 * Process the add. 
	 * @param controller the controller of the {@link PolicyElementDialog}
	 * @return true if the user did not cancel the dialog.  False otherwise.
	 * @throws JDOMException if there was a DOM exception while
	 *   processing the add.
	 * @throws IOException if there was an i/o exception while
	 *   processing the add.
	 */
	public boolean process(Object controller) throws JDOMException, IOException {
		return listController.showAddDialog((PolicyElementController)controller);
	}
	/**
	 * @return <code>true</code>
	 */
	public boolean shouldCallProcess() {
		// Returning true makes the veto state machine call process, which shows the add dialog.
		return true;	// process add calls veto state machine
	}
	
	/**
	 * Do the work a regular add call does.  This includes creating
	 * a working model and controller so the user can edit the new element
	 * via a {@link PolicyElementDialog}.
	 * @return the PolicyElementController of the working model.
	 * @throws Exception if there is a problem creating the element
	 *   or the working model.
	 */
	public PolicyElementController prepareAdd() throws Exception {
		// Any cell edit in progress is ended before the table model creates the new element.
		listController.getView().cancelCellEditing();
		CompositePolicyElement element = 
			listController.getTableModel().create();
		// The controller is kept in a field because handleVetoStrategy and finalizeAdd both use it
		// after this method returns.
		editingController 
			= listController.getTableModel().createWorkingPolicyElementController(element);
		return editingController;
	}
	/**
	 * Special add.  This will call <code>prepareAdd</code>, then let the
	 * list controller handle this veto strategy, then call
	 * <code>finalizeAdd</code>.
	 * @param component 
	 * @return the list returned by the list controller.
	 * @throws Exception
	 */
	public List add(JComponent component) throws Exception {
		// Order matters: prepareAdd sets editingController, handleVetoStrategy drives the dialog
		// with it, and finalizeAdd disposes it, also when handleVetoStrategy throws.
		this.prepareAdd();
		try {
			return listController.handleVetoStrategy(this, editingController);
		} finally {
			this.finalizeAdd();
		}
	} 
	/**
	 * Dispose of the working controller and update the button state.
	 */
	public void finalizeAdd() {
		// The working controller is disposed only after the veto handling has finished with it.
		editingController.dispose();
		listController.setButtonState();
	}
}
