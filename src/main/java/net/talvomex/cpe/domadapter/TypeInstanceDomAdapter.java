/*
 * Wraps a TypeInstance, a single value in the policy model, as a PolicyDomAttribute. Reads and
 * plain listener calls delegate straight to the instance. List listeners are registered one level
 * higher, on the parent of the list row that holds the value. setValue writes through the model,
 * rethrows a ValidationException unchanged, and refreshes the validation listener's view in either
 * case.
 */
package net.talvomex.cpe.domadapter;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.ValidationListener;

/**
 * This class is an adapter
 */
public class TypeInstanceDomAdapter extends PolicyElementDomAdapter implements PolicyDomAttribute {
	private TypeInstance typeInstance;

	public TypeInstanceDomAdapter(TypeInstance typeInstance) {
		this.typeInstance = typeInstance;
	}
	
	public String getValue() {
		// This is the XML form of the value; getDisplayValue returns the form shown to users.
		return typeInstance.getXmlValue();
	}

	public String getDisplayValue() {
		return typeInstance.getDisplayValue();
	}

	public String getName() { 
		return typeInstance.getName();
	}
	
	public void addListener(PolicyDomListener listener) {
		typeInstance.addListener(listener);
	}

	public void removeListener(PolicyDomListener listener) {
		typeInstance.removeListener(listener);
	}

	public PolicyDomElement getParent() {
		// The cast requires the value's direct parent to be a composite element.
		return new CompositePolicyElementDomAdapter((CompositePolicyElement)typeInstance.getParent());
	}

	public TypeInstance getTypeInstance() {
		return typeInstance;
	}

	public PolicyElement getElement() {
		return typeInstance;
	}

	public void addListListener(PolicyDomListener listener) {
		CompositePolicyElement parentRow = typeInstance.getParentListRowElement();

		if (parentRow != null) {
			// The row's parent is the element holding the rows, so the listener hears changes to
			// the whole list rather than to this one value. Nothing happens when the value does
			// not sit inside a list row.
			parentRow.getParent().addListener(listener);
		}
	}

	public void removeListListener(PolicyDomListener listener) {
		CompositePolicyElement parentRow = typeInstance.getParentListRowElement();
		
		if (parentRow != null) {
			parentRow.getParent().removeListener(listener);
		}
	}

	public void setValue(String value) throws ValidationException {
		try {
			typeInstance.setValue(value);
		}
		catch (ValidationException ve) {
			throw ve;
		}
		finally {
			// the sync happens even when setting the value fails
			ValidationListener validationListener = typeInstance.getValidationListener(); 
			if (validationListener != null) {
				validationListener.syncGuiWithModel();
			}
		}
	}

	public PolicyDomElement getParentListRowElement() {
		return new CompositePolicyElementDomAdapter(typeInstance.getParentListRowElement());
	}
}
