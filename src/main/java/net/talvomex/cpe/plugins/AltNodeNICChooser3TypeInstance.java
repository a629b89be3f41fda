package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * Extends ExternalLacAndLinkTypeInstance and returns the interfaces that are available
 * to be used for alternate nodes.  An interface must be present and enabled in the
 * routing configuration.  If one of the NICs is being used for another alternate node
 * it will only be present if it represents the current entry.
 */
public class AltNodeNICChooser3TypeInstance extends ExternalLacAndLinkTypeInstance
{
    public AltNodeNICChooser3TypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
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
     * @return true if the interface is enabled in the routing configuration and not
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
            // If the routing config has the interface but it is disabled, exclude the interface
            boolean found = false;
            PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
            List externalConfigList = routingEle.getChildren("ExternalConfig");
            // ExternalConfig is optional. When it is present, only the ExternalInterface children
            // of its first element are searched.
            if (externalConfigList.size() > 0)
            {
                PolicyDomElement externalConfigEle = (PolicyDomElement)externalConfigList.get(0);
                List externalInterfaceList = externalConfigEle.getChildren("ExternalInterface");
                for(int i=0; i<externalInterfaceList.size(); i++)
                {
                    PolicyDomElement ele = (PolicyDomElement)externalInterfaceList.get(i);
                    PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");
                    if (intNameAttr.getValue().equals(attr.getValue()))
                    {
                        found = true;
                        PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
                        // Only the exact value "false" disables an interface; any other Enabled
                        // value leaves it eligible.
                        if (enabledAttr.getValue().equals("false"))
                        {
                            return false;
                        }
                        // The first entry with a matching name decides, and later duplicates are
                        // ignored.
                        break;
                    }
                } 
            }
            
            // Internal interfaces are searched only when no external entry matched. A name listed
            // in both is therefore governed by the external Enabled value.
            if (!found)
            {
                List internalConfigList = routingEle.getChildren("InternalConfig");
                if (internalConfigList.size() > 0)
                {
                    PolicyDomElement internalConfigEle = (PolicyDomElement)internalConfigList.get(0);
                    List internalInterfaceList = internalConfigEle.getChildren("InternalInterface");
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
                            break;
                        }
                    } 
                }
            }
            
            // If the routing config does not contain the nic, exclude it
            if (!found)
            {
                return false;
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
