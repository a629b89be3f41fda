package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.plugins.ListAttributeChooserTypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * <p>
 * This class limits the ScanRoleBaseImpl-->Perspective dropdown by leaving
 * out the "Global" perspective.
 * </p>
 */

public class RoutingPerspectiveChooserTypeInstance extends
		ListAttributeChooserTypeInstance {

	public RoutingPerspectiveChooserTypeInstance(PolicyElement aParent,
			ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
	}

	/**
	 * We are overriding this method so that we can control which perspective
	 * values end up in the dropdown
	 */
	public boolean shouldInclude(PolicyDomAttribute attr) {
		// Returning false leaves the attribute out of the dropdown.
		return isNotGlobal(attr);
	}

	/**
	 * Returns false for the "Global" perspective and true for any other value.
	 * 
	 * @param attr
	 *            Perspective attribute
	 */
	private boolean isNotGlobal( PolicyDomAttribute attr) {
		// Only the exact, case-sensitive value "Global" is excluded; "global" still appears.
		if (attr.getValue().equals("Global"))
			return false;

		return true;
	}
}
