/*
 * Decides which interface names an HA NIC chooser offers. A candidate is shown only when the
 * policy is in routing mode and the name is listed under InternalConfig as an InternalInterface
 * that is not disabled. eth0 and eth1 are never offered.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class HANICChooser2TypeInstance extends ExternalLacAndLinkTypeInstance {

	public HANICChooser2TypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
	}
	
	public boolean shouldInclude(PolicyDomAttribute attr) {
		return isInUse(attr);
	}
	
	private boolean isInUse(PolicyDomAttribute attr) {
		boolean retVal = true;
		// eth0 and eth1 are rejected before any lookup, whatever the policy says.
		if (attr.getValue().equals("eth0")) {
			return false;
		}

		if (attr.getValue().equals("eth1")) {
			return false;
		}
				
		// The candidate's grandparent is treated as the policy root. Its first NetworkingConfig
		// and that element's first ModeConfig are taken, so both must exist or get(0) throws.
		PolicyDomElement interfaceEle = attr.getParent();
		PolicyDomElement policyEle = interfaceEle.getParent(); 
		
		List networkingList = policyEle.getChildren("NetworkingConfig");
		PolicyDomElement networkingEle = (PolicyDomElement)networkingList.get(0);
		
		List modeConfigList = networkingEle.getChildren("ModeConfig");
		PolicyDomElement modeConfigEle = (PolicyDomElement)modeConfigList.get(0);
		
		List routingList = modeConfigEle.getChildren("RoutingModeConfig");	
		
		if (routingList.size() > 0) {			
			PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
			List internalConfigList = routingEle.getChildren("InternalConfig");
			PolicyDomElement internalConfigEle =  (PolicyDomElement)internalConfigList.get(0);
			List internalInterfaceList = internalConfigEle.getChildren("InternalInterface");
			boolean found = false;
			// Example: eth2 matched with Enabled false returns false at once. Matched with any
			// other Enabled value, it sets found and ends true. With no match, found stays false
			// and the result is false.
			for (int i = 0; i < internalInterfaceList.size(); i++) {
				PolicyDomElement ele = (PolicyDomElement)internalInterfaceList.get(i);
				PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");				
				if (intNameAttr.getValue().equals(attr.getValue())) {
					found = true;
					PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
					if (enabledAttr.getValue().equals("false")) {
						return false;
					}
				}
			}			
			if (!found) {
				return false;
			}
						
			return true;
		}
					
		// Any mode other than routing, including a ModeConfig with no RoutingModeConfig child,
		// offers no candidates.
		return false;									
	}
}
