/*
 * GUI builder run for one element inside a list row. The constructor builds controllers for the
 * element's whole parent row, then resolves dependencies for that row and all pending links. Each
 * controller created along the way whose model equals the given element is captured as the edit
 * controller, so both controllers are ready when construction ends.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;

public class ListGuiBuilderVisitor extends GuiBuilderVisitor implements ListEditControllerCache {
	private PolicyElement policyElement;
	private PolicyElementController rowController;
	private PolicyElementController editController;
	
	

	public ListGuiBuilderVisitor(PolicyElement policyElement, RelativeUrlTranslator translator, LinkManager linkManager, DependencyManager dependencyManager) {
		super(translator, linkManager, dependencyManager);
		
		// Must be set before the row is built, because the create* overrides below call
		// captureController, which reads this field.
		this.policyElement = policyElement;
		
		CompositePolicyElement parent = policyElement.getParentListRowElement();
		rowController = createAndInitPolicyElementController(parent);
		
		dependencyManager.resolveDependencies(parent);
		// Resolves every link pending in the shared LinkManager, not only those added for this
		// row.
		linkManager.resolveLinks();
	}
	
	public PolicyElementController getRowController() {
		return rowController;
	}


	public PolicyElementController getEditController() {
		return editController;
	}


	protected PolicyElementController createPolicyElementController(AbstractCompositePolicyElement policyElement) {
		PolicyElementController controller = super.createPolicyElementController(policyElement);

		// Hidden composite elements are never captured, so they cannot become the edit controller.
		if (! policyElement.isHidden()) {
			return captureController(controller);
		} else {
			return controller;
		}
	}

	protected PolicyElementController createChoicePolicyElementController(ChoicePolicyElement policyElement) {
		PolicyElementController controller = super.createChoicePolicyElementController(policyElement);
		return captureController(controller);
	}

	protected ListPolicyElementController createListPolicyElementController(ListPolicyElement policyElement) {
		ListPolicyElementController controller = super.createListPolicyElementController(policyElement);
		return (ListPolicyElementController) captureController(controller);	
	}

	private PolicyElementController captureController(PolicyElementController controller) {
		// Matching uses equals on the model. If several controllers match, the last one created
		// wins; if none does, editController stays null.
		if (controller.getModel().equals(policyElement)) {
			editController = controller;
		} 
		return controller;
	}

}
