/*
 * Filters the link monitor NIC chooser by network mode. isInUse finds the policy's first
 * ModeConfig. In routing mode it checks eth1 against ExternalConfig and other names against
 * enabled InternalInterface entries. In transparent mode only names other than eth1 are checked
 * against InternalInterface entries. A candidate that passes must also not be the current value of
 * a same-named sibling unless it is this instance's own value. Routing is tested first, so when
 * both mode children exist the transparent branch is never reached.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class LinkMonNICChooserTypeInstance extends ExternalLacAndLinkTypeInstance {

	public LinkMonNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
	}
	
	public boolean shouldInclude(PolicyDomAttribute attr) {
		return isInUse(attr);
	}
	
	private boolean isInUse(PolicyDomAttribute attr) {
		boolean retVal = true;
				
		// The candidate's grandparent is treated as the policy root. Its first NetworkingConfig
		// and first ModeConfig must exist, since get(0) on an empty list throws.
		PolicyDomElement interfaceEle = attr.getParent();
		PolicyDomElement policyEle = interfaceEle.getParent(); 
		
		List networkingList = policyEle.getChildren("NetworkingConfig");
		PolicyDomElement networkingEle = (PolicyDomElement)networkingList.get(0);
		
		List modeConfigList = networkingEle.getChildren("ModeConfig");
		PolicyDomElement modeConfigEle = (PolicyDomElement)modeConfigList.get(0);
		
		List routingList = modeConfigEle.getChildren("RoutingModeConfig");	
		List transList = modeConfigEle.getChildren("TransparentModeConfig");
		
		if (routingList.size() > 0) {			
			PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
			
			// For eth1 the InterfaceName and Enabled attributes are read from the ExternalConfig
			// elements themselves. eth1 is rejected only when a matching one has Enabled false. So
			// no ExternalConfig, or no match, lets it through to the sibling check.
			if (attr.getValue().equals("eth1")) {
				List externalConfigList = routingEle.getChildren("ExternalConfig");												
				for (int i = 0; i < externalConfigList.size(); i++) {
					PolicyDomElement ele = (PolicyDomElement)externalConfigList.get(i);
					PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");				
					if (intNameAttr.getValue().equals("eth1")) {
						PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
						if (enabledAttr.getValue().equals("false")) {
							return false;
						}
					}
				}								
			} else {
				// Other names must appear as an InternalInterface under the first InternalConfig
				// and must not be disabled. For example, eth2 absent returns false, while eth2
				// present with Enabled true continues.
				List internalConfigList = routingEle.getChildren("InternalConfig");
				PolicyDomElement internalConfigEle =  (PolicyDomElement)internalConfigList.get(0);
				List internalInterfaceList = internalConfigEle.getChildren("InternalInterface");
				boolean found = false;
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
			}
			
			// Same uniqueness rule as the other choosers: a value already held by a same-named
			// sibling is dropped unless it equals this instance's current value.
			PolicyDomAttribute myAttrib = getPolicyDomAttribute();		
			PolicyDomElement attribEle = myAttrib.getParent();
			PolicyDomElement parentEle = attribEle.getParent();
			List eleList = parentEle.getChildren(attribEle.getName());
			
			for (int i = 0; i < eleList.size(); i++) {
				PolicyDomElement ele = (PolicyDomElement)eleList.get(i);
				
				if (ele.getName().equals(attribEle.getName())) {
					PolicyDomAttribute attrib = ele.getAttribute(myAttrib.getName());
					if (attrib.getValue().equals(attr.getValue())) {
						if (!getValue().equals(attr.getValue())) {
							return false;
						}					
					}
				}
			}		
			
			return true;												
		}
		
		if (transList.size() > 0) {	
		  PolicyDomElement transEle = (PolicyDomElement)transList.get(0);	  
	      // In transparent mode eth1 skips the interface lookup entirely and goes straight to the
	      // sibling check.
	      if (!attr.getValue().equals("eth1")) {
	    	List internalConfigList = transEle.getChildren("InternalConfig");
	  		PolicyDomElement internalConfigEle =  (PolicyDomElement)internalConfigList.get(0);
	  		List internalInterfaceList = internalConfigEle.getChildren("InternalInterface");
	  		boolean found = false;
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
	      }			
	      
			// Repeats the routing branch's sibling scan, so both modes apply the same uniqueness
			// rule before including a candidate.
			PolicyDomAttribute myAttrib = getPolicyDomAttribute();		
			PolicyDomElement attribEle = myAttrib.getParent();
			PolicyDomElement parentEle = attribEle.getParent();
			List eleList = parentEle.getChildren(attribEle.getName());
			
			for (int i = 0; i < eleList.size(); i++) {
				PolicyDomElement ele = (PolicyDomElement)eleList.get(i);
				
				if (ele.getName().equals(attribEle.getName())) {
					PolicyDomAttribute attrib = ele.getAttribute(myAttrib.getName());
					if (attrib.getValue().equals(attr.getValue())) {
						if (!getValue().equals(attr.getValue())) {
							return false;
						}					
					}
				}
			}		
			
			return true;													
		}
			
		// With neither RoutingModeConfig nor TransparentModeConfig present, nothing is offered.
		return false;
	}
}
