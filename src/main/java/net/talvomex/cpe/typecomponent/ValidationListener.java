/*
 * Moves edits between a TypeComponent and its TypeInstance. syncModelAndGui normalizes the
 * component value and either writes it straight to the instance and component, or, for an instance
 * inside a list row with a cell editor set, sets it on a copied row that goes through a veto
 * dialog; afterwards it cancels cell editing and fires a state change. syncModel only writes the
 * model and skips list rows. A flag makes a call to either sync method return at once while a sync
 * is running.
 */
package net.talvomex.cpe.typecomponent;

import java.util.Arrays;

import javax.swing.AbstractCellEditor;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.MultipleCompositePolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.EditVetoDialogHandlerStrategy;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.cpe.view.VetoDialogHandler;
import net.talvomex.util.ThreeTabbedExceptionDialog;

/**
 * A class responsible for knowing when an instance's components need to be
 * handled and to handle those operations.
 * 
 */
public abstract class ValidationListener {

	protected TypeInstance validatingInstance;

	protected TypeComponent observedComponent;

	/**
	 * Set only for inline table editing; while null, syncModelAndGui always writes directly to the
	 * instance.
	 */
	protected AbstractCellEditor cellEditor;

	/**
	 * True while a sync runs, so any call into syncModelAndGui or syncModel during that time
	 * returns immediately.
	 */
	private boolean isProcessingHack = false;

	public ValidationListener(TypeComponent observedComponent,
			TypeInstance validatingInstance) {
		this.observedComponent = observedComponent;
		this.validatingInstance = validatingInstance;
	}

	/*
	 * The tracker is ignored.
	 */
	public ValidationListener(TypeComponent observedComponent,
			TypeInstance validatingInstance, ErrorTracker tracker) {
		this(observedComponent, validatingInstance); // ignore error tracker.
	}

	public void setCellEditor(AbstractCellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}

	public void syncModelAndGui() {
		if (isProcessingHack) {
			return;
		}
		this.isProcessingHack = true;

		try {
			Object newValue = validatingInstance
					.normalize(observedComponent.getValue());

			CompositePolicyElement parentListRowElement = validatingInstance
					.getParentListRowElement();

			// Example: an instance inside a list row with a cell editor installed takes the veto
			// path; the same instance with no cell editor is written directly.
			if (parentListRowElement == null || this.cellEditor == null) {
				validatingInstance.setValue(newValue);
				// The normalized value is pushed back so the component shows what the model
				// stored; a rejected value skips this and the component keeps what was typed.
				observedComponent.setValue(newValue);
			} else {
				verifyAndCommitInlineEdit(parentListRowElement, newValue);
			}
		} catch (ValidationException pve) {
			// fail silently for now...
		} catch (Exception e) {
			// unexpected exceptions are shown to the user.
			ThreeTabbedExceptionDialog.showDialog(observedComponent.getPanel(),
					I18n.getEx("UI.RecoverableError.title"), I18n
							.getEx("UI.RecoverableError.text"), null, e);
		}
		// Runs after success and after a caught failure alike, so the table editor is closed and
		// listeners hear of the current state either way.
		cancelCellEditing();
		observedComponent.fireStateChanged();
		this.isProcessingHack = false;

	}

	public void syncModel() {
		if (isProcessingHack) {
			return;
		}
		this.isProcessingHack = true;

		try {
			Object newValue = validatingInstance
					.normalize(observedComponent.getValue());

			// Instances inside a list row are never written by this method.
			if (validatingInstance.getParentListRowElement() == null) {
				validatingInstance.setValue(newValue);
			}
		} catch (ValidationException pve) {
			// fail silently for now...
		} catch (Exception e) {
			ThreeTabbedExceptionDialog.showDialog(observedComponent.getPanel(),
					I18n.getEx("UI.RecoverableError.title"), I18n
							.getEx("UI.RecoverableError.text"), null, e);
		}
		this.isProcessingHack = false;
	}

	/**
	 * Copies the row at the wrapper's index, sets the new value on the matching child of the copy,
	 * and hands the copy to a VetoDialogHandler; the live instance is not written directly here.
	 */
	private void verifyAndCommitInlineEdit(CompositePolicyElement wrapper,
			Object newValue) throws Exception {
		ListPolicyElement listPolicyElement = (ListPolicyElement) wrapper
				.getParent();

		// create the candidate row, copy the row the wrapper refers to
		MultipleCompositePolicyElement newValueWrapper = listPolicyElement
				.createNewElement(new int[] { listPolicyElement
						.indexOf(wrapper) });

		// find the "snap shot" of validating instance we're working with and
		// set
		// the new value

		String fullyQualifiedNameWithoutUniqueId = validatingInstance
				.getFullyQualifiedNameWithoutUniqueId();
		String basePartOfName = newValueWrapper
				.getFullyQualifiedNameWithoutUniqueId();

		// The child is found by cutting the row's name prefix off the instance name: with an
		// instance name P.R.X and a row name P.R, the lookup receives .X.
		TypeInstance newSnapShotValidatingInstance = (TypeInstance) newValueWrapper
				.getChildElement(fullyQualifiedNameWithoutUniqueId
						.substring(basePartOfName.length()));

		try {
			Object oldValue = newSnapShotValidatingInstance.getValue();
			// An unchanged value returns before any dialog; the caller still cancels cell editing
			// and fires a state change.
			if (oldValue != null && oldValue.equals(newValue))
				return;

			newSnapShotValidatingInstance.setValue(newValue);
		} catch (ValidationException pve) {
			// ignored; the row is still passed on to the veto dialog handler
		}
		// The strategy verifies the copied row through the list controller's table model and, on
		// failure, puts the live instance value back into the component.
		VetoDialogHandler vdh = new VetoDialogHandler();
		vdh
				.setStrategy(new InlineEditVetoDialogHandlerStrategy(
						listPolicyElement.getController()));
		vdh.handle(java.util.Arrays.asList(new Object[] { newValueWrapper }));
	}

	private void cancelCellEditing() {
		if (this.cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
	}

	/**
	 * The panel is built first when needed, because refreshFromModel only sets the value on an
	 * initialized component.
	 */
	public void syncGuiWithModel() {
		if (!observedComponent.isInitialized()) {
			observedComponent.getComponent();
		}
		observedComponent.refreshFromModel();
	}

	class InlineEditVetoDialogHandlerStrategy extends
	EditVetoDialogHandlerStrategy {

		public InlineEditVetoDialogHandlerStrategy(
				ListPolicyElementController controller) {
			super(controller);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.talvomex.cpe.view.EditVetoDialogHandlerStrategy#verify(java.lang.
		 * Object)
		 */
		public void verify(Object wrapperPolicyElement)
		throws PolicyDomVetoException {
			listController.getTableModel().verifyEdit(
					getMultipleCompositePolicyElement(wrapperPolicyElement));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * net.talvomex.cpe.view.EditVetoDialogHandlerStrategy#getMultipleCompositePolicyElement
		 * (java.lang.Object)
		 */
		protected MultipleCompositePolicyElement getMultipleCompositePolicyElement(
				Object elem) {
			// The handler is given the copied row itself, so the element is cast directly.
			return (MultipleCompositePolicyElement) elem;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * net.talvomex.cpe.view.EditVetoDialogHandlerStrategy#failure(java.lang.Object
		 * )
		 */
		public void failure(Object elem) throws Exception {
			// copy the original contents of the pe into the component
			observedComponent.setValue(validatingInstance.getValue());

		}

		public boolean shouldCallProcess() {
			return false;
		}
	} // end InlineEditVetoDialogHandlerStrategy
}
