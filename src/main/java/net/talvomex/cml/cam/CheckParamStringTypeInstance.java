package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;

/**
 * This TypeInstance class keeps track of the label from the 
 * attribute value that is associated with this check parameter value.
 * 
 */
public class CheckParamStringTypeInstance extends TypeInstance
{
	/**
	 * Cached value of the parent element's "label" attribute; stays null until one is found.
	 */
	private String label;
	
	/**
	 * Create an instance.
	 * @param aParent The parent PolicyElement.
	 * @param anAttribute The attribute definition.
	 */
	public CheckParamStringTypeInstance (PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
	{
		super(aParent, anAttribute, containingComplexTypeName);
	}

	
	/**
	 * Extend the parent implementation to save the label
	 * attribute each time the value is set.
	 */
	public void setValue(Object aValue) throws ValidationException
	{
		// The parent call runs first, so a rejected value throws before the label is refreshed.
		super.setValue(aValue);
		
		PolicyDomElement parentElement = getPolicyDomAttribute().getParent();
		if (parentElement != null) {
			PolicyDomAttribute siblingAttribute = parentElement.getAttribute("label");
			if (siblingAttribute != null) {
				// A missing parent or label attribute keeps the earlier label instead of clearing
				// it.
				label = siblingAttribute.getValue();
			}
		}
	}
	
	/**
	 * Get the label associated with this parameter (value).
	 */
	public String getLabel()
	{
		// if the label has not been set (by calling setValue()),
		// then try to set it here.
		if (label == null) {
			PolicyDomElement parentElement = getPolicyDomAttribute().getParent();
			if (parentElement != null) {
				PolicyDomAttribute siblingAttribute = parentElement.getAttribute("label");
				if (siblingAttribute != null) {
					label = siblingAttribute.getValue();
				}
			}
		}
		
		return label;
	}
}
