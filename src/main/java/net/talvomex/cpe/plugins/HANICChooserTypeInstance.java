/*
 * Filters an HA NIC chooser's candidates: eth0 is never offered, and any other name is hidden only
 * when the element carrying it has Enabled set to false.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class HANICChooserTypeInstance extends ExternalLacAndLinkTypeInstance {

	public HANICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
	}
	
	public boolean shouldInclude(PolicyDomAttribute attr) {
		return isInUse(attr);
	}
	
	private boolean isInUse(PolicyDomAttribute attr) {
		boolean retVal = true;
		if (attr.getValue().equals("eth0")) {
			return false;
		}
				
		// Only the exact string false excludes, so a value such as true or False leaves the
		// candidate included.
		PolicyDomElement parent = attr.getParent();	
		PolicyDomAttribute enabledAttr = parent.getAttribute("Enabled");
		if (enabledAttr.getValue().equals("false")) {
			return false;
		}
							
		return true;									
	}
	
}
