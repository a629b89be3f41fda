package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.LongRange;
import net.talvomex.cpe.type.ValidationException;

/**
 * Type instance whose valid range comes from the sibling "min" and "max" attributes, and whose
 * label comes from the sibling "label".
 */
public class CheckParamUintTypeInstance extends TypeInstance
{
	/**
	 * Used until setValue has built a range, and whenever the parent element is missing.
	 */
	private static final LongRange DEFAULT_RANGE = new LongRange(0l, Long.MAX_VALUE);
	
	private LongRange range;
	private String label;
	
	/**
	 * Create an instance.
	 * @param aParent The parent PolicyElement.
	 * @param anAttribute The attribute definition.
	 */
	public CheckParamUintTypeInstance (PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
	{
		super(aParent, anAttribute, containingComplexTypeName);
	}

	
	/**
	 * Extend the parent implementation to build the range from the
	 * sibling "min" and "max" attributes the first time the value is set.
	 */
	public void setValue(Object aValue) throws ValidationException
	{
		// The range is built once, after the first value the parent accepts; later min/max changes
		// are not read again.
		super.setValue(aValue);
		
		// a max of "0" means the range is unbounded (0 - MAX)
		if (range == null) {
			PolicyDomElement parentElement = getPolicyDomAttribute().getParent();
			if (parentElement != null) {
				// A missing min falls back to 0, e.g. only max "50" gives
				// 0..50.
				String minValue = getDomAttributeValue(parentElement, "min", Long.toString(0l));
				String maxValue = getDomAttributeValue(parentElement, "max", Long.toString(Long.MAX_VALUE));
				
				// Only the exact string "0" means unbounded, and min is reset as well: min "5"
				// with max "0" becomes 0..Long.MAX_VALUE.
				if (maxValue.equals("0")) {
					minValue = Long.toString(0l);
					maxValue = Long.toString(Long.MAX_VALUE);
				}
				
				// keep the range for future reference
				range = new LongRange(minValue, maxValue);
			}
		}
	}
	
	private String getDomAttributeValue(PolicyDomElement parentElement, String attributeName, String defaultValue) {
		PolicyDomAttribute attr = parentElement.getAttribute(attributeName);
		if (attr != null) {
			return attr.getValue();
		}
		return defaultValue;
	}
	
	/**
	 * Get the label associated with this parameter (value).
	 */
	public String getLabel()
	{
		// if the label has not been set yet, then try to set it here.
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
	
	/**
	 * Return the "int" range value. If it has not been set,
	 * return the default range (0 - MAX).
	 */
	public LongRange getRange()
	{
		if (range != null) {
			return range;
		}
		
		return DEFAULT_RANGE;
	}
	
	protected void internalValidate(Object valueToValidate) throws ValidationException
	{
		// The value must be a String, or the cast throws ClassCastException.
		validate((String) valueToValidate);
		
		// do the inherited validation *after* the instance range 
		// validation.
		super.internalValidate(valueToValidate);
	}

	/**
	 * This validates based on the range (which is specific to this instance,
	 * or the default range).
	 */
	public void validate(String valueStr) throws ValidationException
	{
		getRange().assertWithinRange(valueStr);
	}
}
