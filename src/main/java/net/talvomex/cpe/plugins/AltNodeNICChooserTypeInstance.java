/*
 * Decides which interface names a list item may offer: a candidate is kept only if the routing
 * configuration does not disable it and no other item of the same list already holds it.
 * shouldInclude hands each candidate attribute to isInUse. isInUse climbs to the policy element,
 * checks the interface settings under the first RoutingModeConfig, and then compares the candidate
 * against sibling list items.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class AltNodeNICChooserTypeInstance extends ExternalLacAndLinkTypeInstance
{
  public AltNodeNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
  {
    super(aParent, anAttribute, containingComplexTypeName);
  }

  @Override
  public boolean shouldInclude(PolicyDomAttribute attr)
  {
    return isInUse(attr);
  }
  
  /**
   * True means the candidate is available. The candidate's grandparent must have a
   * RoutingModeConfig child, and only the first one is read.
   */
  private boolean isInUse(PolicyDomAttribute attr)
  {
    // eth1 is special (its enabled state is kept in the external config):
    
    boolean retVal = true;
    PolicyDomElement interfaceEle = attr.getParent();
    PolicyDomElement policyEle = interfaceEle.getParent();
    
    List routingList = policyEle.getChildren("RoutingModeConfig");
    PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
  
    // eth1 needs no listing. It is excluded only if some ExternalConfig entry named eth1 has
    // Enabled exactly "false", and every entry is scanned.
    if (attr.getValue().equals("eth1") ) {
      List externalConfigList = routingEle.getChildren("ExternalConfig");
      for (int i=0; i<externalConfigList.size(); i++) {
        
        PolicyDomElement ele = (PolicyDomElement)externalConfigList.get(i);
        
        PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");
        if (intNameAttr.getValue().equals("eth1")) {
          
          PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
          
          if (enabledAttr.getValue().equals("false")) {
            return false;
          }
        }
      }
    }
      
    // other interfaces are available unless they are marked disabled
     
    else {
      
      List internalConfigList = routingEle.getChildren("InternalConfig");
      // Only the first InternalConfig is searched. A name absent from its InternalInterface list
      // is excluded, e.g. eth4 when only eth2 and eth3 are listed.
      PolicyDomElement internalConfigEle = (PolicyDomElement)internalConfigList.get(0);
      
      List internalInterfaceList = internalConfigEle.getChildren("InternalInterface");
      boolean found = false;
      for (int i=0; i<internalInterfaceList.size(); i++) {
              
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
      
      // not in the interface list at all?
      
      if (!found) {
        return false;
      }
      
    }
    
    // if the interface name in question is in use by another occurrence of this list
    // item, then it is unavailable unless it is the value for this item:
    
    PolicyDomAttribute myAttrib = getPolicyDomAttribute();
    PolicyDomElement attribEle = myAttrib.getParent();
    
    PolicyDomElement parentEle = attribEle.getParent();
    List eleList = parentEle.getChildren(attribEle.getName());
    
    for (int i=0; i<eleList.size(); i++) {   
      PolicyDomElement ele = (PolicyDomElement)eleList.get(i);
      
      if (ele.getName().equals(attribEle.getName())) {
        PolicyDomAttribute attrib = ele.getAttribute(myAttrib.getName());
        // Example: this item holds eth2 and a sibling holds eth3. Candidate eth3 is excluded,
        // while candidate eth2 is kept because it equals getValue(), so an item never excludes its
        // own value.
        if (attrib.getValue().equals(attr.getValue()) && !getValue().equals(attr.getValue())) {
          return false;
        }
      }
    }

    return true;
  }
 
}
