package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * Extends ExternalLacAndLinkTypeInstance and returns the interfaces that are available
 * to be used for alternate nodes.  An interface disabled in the routing configuration
 * is excluded.  If one of the NICs is being used for another alternate node it will
 * only be present if it represents the current entry.
 */
public class AltNodeNICChooser2TypeInstance extends ExternalLacAndLinkTypeInstance
{
    public AltNodeNICChooser2TypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    /**
     * Returns true when the interface named by attr's value may be offered for this entry.
     */
    public boolean shouldInclude(PolicyDomAttribute attr)
    {
        return isInUse(attr);      
    }
    
    /**
     * Determines whether this attribute should be included.
     * 
     * @param attr the dom attribute to evaluate
     * @return true if the interface is usable in the routing configuration and not
     *         taken by another alternate node
     */
    private boolean isInUse(PolicyDomAttribute attr)
    {
        boolean retVal = true;
        PolicyDomElement interfaceEle = attr.getParent();
        // The policy element sits two levels above attr. Its first NetworkingConfig and that
        // element's first ModeConfig must exist, or get(0) fails on an empty list.
        PolicyDomElement policyEle = interfaceEle.getParent();
        List networkingList = policyEle.getChildren("NetworkingConfig");
        PolicyDomElement networkingEle = (PolicyDomElement)networkingList.get(0);
        List modeConfigList = networkingEle.getChildren("ModeConfig");
        PolicyDomElement modeConfigEle = (PolicyDomElement)modeConfigList.get(0);
        List routingList = modeConfigEle.getChildren("RoutingModeConfig");
        
        // Without a routing mode configuration no interface is offered
        if (routingList.size() > 0)
        {   
            // Only the first RoutingModeConfig is consulted.
            PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
            
            // eth1 is checked against the external configuration, all others against the internal one
            if (attr.getValue().equals("eth1"))
            {
                List externalConfigList = routingEle.getChildren("ExternalConfig");
                // An eth1 entry whose Enabled value is exactly "false" excludes it. With no
                // matching entry, eth1 stays eligible, unlike the internal interfaces below.
                for(int i=0; i<externalConfigList.size(); i++)
                {
                    PolicyDomElement ele = (PolicyDomElement)externalConfigList.get(i);
                    PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");
                    if (intNameAttr.getValue().equals("eth1"))
                    {
                        PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
                        if (enabledAttr.getValue().equals("false"))
                        {
                            return false;
                        }
                    }
                } 
            }
            else
            {
                List internalConfigList = routingEle.getChildren("InternalConfig");
                // InternalConfig must exist here, or get(0) fails.
                PolicyDomElement internalConfigEle = (PolicyDomElement)internalConfigList.get(0);
                List internalInterfaceList = internalConfigEle.getChildren("InternalInterface");
                boolean found = false;
                // The loop does not stop at the first match, so any matching entry marked "false"
                // excludes the interface.
                for(int i=0; i<internalInterfaceList.size(); i++)
                {
                    PolicyDomElement ele = (PolicyDomElement)internalInterfaceList.get(i);
                    PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");
                    if (intNameAttr.getValue().equals(attr.getValue()))
                    {
                        found = true;
                        PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
                        if (enabledAttr.getValue().equals("false"))
                        {
                            return false;
                        }
                    }
                }
                // Exclude interfaces missing from the internal configuration
                if (!found)
                {
                    return false;
                }
            }
         
            // If the nic is used for another alternate node, exclude it
            PolicyDomAttribute myAttrib = this.getPolicyDomAttribute();
            PolicyDomElement attribEle = myAttrib.getParent();
            PolicyDomElement parentEle = attribEle.getParent();

            // Same-named sibling elements are scanned. A candidate already held by any of them is
            // rejected unless it equals this instance's own value. Example: a sibling holds eth2
            // and this entry holds eth3, so eth2 is hidden here and eth3 stays.
            List eleList = parentEle.getChildren(attribEle.getName());
            for(int i = 0; i < eleList.size(); i++)
            {           
                PolicyDomElement ele = (PolicyDomElement) eleList.get(i);
                if (ele.getName().equals(attribEle.getName()))
                {
                    PolicyDomAttribute attrib = ele.getAttribute(myAttrib.getName());   
                    if (attrib.getValue().equals(attr.getValue()))
                    {
                        if (!this.getValue().equals(attr.getValue()))
                        {
                            return false;
                        }
                    }
                }
            }
        }
        else
        {
            // This is for the unsupported case
            return false;
        }

        return retVal;
    }
}
