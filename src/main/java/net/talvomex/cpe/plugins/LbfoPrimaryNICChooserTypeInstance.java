/*
 * Limits the LBFO primary NIC chooser to interfaces that are enabled external interfaces in
 * routing mode. shouldInclude walks from the candidate to the policy's first NetworkingConfig and
 * ModeConfig. It then looks through RoutingModeConfig and ExternalConfig for an ExternalInterface
 * with the candidate's name.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * TypeInstance plugin for the LBFO primary NIC chooser
 * @see ListAttributeChooserTypeInstance
 */
public class LbfoPrimaryNICChooserTypeInstance extends ListAttributeChooserTypeInstance {
	
	public LbfoPrimaryNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
	}
	
	public boolean shouldInclude(PolicyDomAttribute attr) {
		boolean retVal = true;
				
		// The candidate's grandparent is taken as the policy root. The first NetworkingConfig and
		// the first ModeConfig must exist, because get(0) on an empty list throws.
		PolicyDomElement interfaceEle = attr.getParent();
		PolicyDomElement policyEle = interfaceEle.getParent(); 
		
		List networkingList = policyEle.getChildren("NetworkingConfig");
		PolicyDomElement networkingEle = (PolicyDomElement)networkingList.get(0);
		
		List modeConfigList = networkingEle.getChildren("ModeConfig");
		PolicyDomElement modeConfigEle = (PolicyDomElement)modeConfigList.get(0);
		
		List routingList = modeConfigEle.getChildren("RoutingModeConfig");	
		
		if (routingList.size() > 0) {			
			PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
			List externalConfigList = routingEle.getChildren("ExternalConfig");
			
			// A missing RoutingModeConfig or ExternalConfig falls through to false.
			if (externalConfigList.size() > 0) {
				PolicyDomElement externalConfigEle = (PolicyDomElement)externalConfigList.get(0);
				List externalInterfaceList = externalConfigEle.getChildren("ExternalInterface");
				for (int i = 0; i < externalInterfaceList.size(); i++) {
					PolicyDomElement ele = (PolicyDomElement)externalInterfaceList.get(i);
					PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");				
					if (intNameAttr.getValue().equals(attr.getValue())) {
						PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
						// Only Enabled exactly true includes the candidate. For example, eth1
						// listed with Enabled false, or not listed at all, returns false. The loop
						// keeps going past a disabled match in case a later entry with the same
						// name is enabled.
						if (enabledAttr.getValue().equals("true")) {
							return true;
						}
					}
				}										
			}
		}
					
		return false;		
	}
}
