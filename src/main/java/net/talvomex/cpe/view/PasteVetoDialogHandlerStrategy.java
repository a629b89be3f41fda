package net.talvomex.cpe.view;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.CompositePolicyElement;

/**
 * Veto handler for pasted list elements; the base class gets the key "UI.AddListSection".
 */
public class PasteVetoDialogHandlerStrategy extends VetoDialogHandlerStrategy{

	public PasteVetoDialogHandlerStrategy(ListPolicyElementController controller) {
		super(controller,"UI.AddListSection");
	}

	/**
	 * Marks the element as pasted and verifies the addition; the element is only added to the
	 * model list on success.
	 * @see net.talvomex.cpe.view.VetoDialogHandlerStrategy#verify(java.lang.Object)
	 */
	public void verify(Object newElement) throws PolicyDomVetoException {
		// Throws ClassCastException unless newElement is a CompositePolicyElement.
		CompositePolicyElement policyElement = (CompositePolicyElement) newElement;
		// Creator 'P' is set before verification, so verifyAddition sees the element as pasted.
		policyElement.setCreator('P');
		listController.getTableModel().verifyAddition(policyElement);
	}
	/**
	 * @see net.talvomex.cpe.view.VetoDialogHandlerStrategy#success(java.lang.Object)
	 */
	public void success(Object newElement) {
		CompositePolicyElement policyElement = (CompositePolicyElement) newElement;
		/* The pasted element is added to the model list here;
		 * super.success(newElement) is not called.
		 */
		listController.addAndUpdateTableModelAtAddPosition(policyElement);
	}
	/**
     * @see net.talvomex.cpe.view.VetoDialogHandlerStrategy#failure(java.lang.Object)
     */
    public void failure(Object newElement) {
		((CompositePolicyElement)newElement).dispose();
    }

}
