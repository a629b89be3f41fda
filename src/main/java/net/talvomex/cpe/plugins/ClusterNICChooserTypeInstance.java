/*
 * Filters the interface names a cluster chooser offers, keeping only interfaces that the
 * RoutingModeConfig directly under the policy element does not disable. shouldInclude delegates to
 * isInUse. isInUse checks eth1 through the ExternalConfig entries and every other name through the
 * InternalInterface list of the first InternalConfig.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class ClusterNICChooserTypeInstance extends ExternalLacAndLinkTypeInstance
{
  public ClusterNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
  {
    super(aParent, anAttribute, containingComplexTypeName);
  }

  @Override
  public boolean shouldInclude(PolicyDomAttribute attr)
  {
    return isInUse(attr);
  }
  
  /**
   * True means available. The candidate's grandparent must have a RoutingModeConfig child. For
   * names other than eth1, that element also needs an InternalConfig child. Only the first of each
   * is read.
   */
  private boolean isInUse(PolicyDomAttribute attr)
  {
    // eth1 is special (its enabled state is kept in the external config):
    
    boolean retVal = true;
    PolicyDomElement interfaceEle = attr.getParent();
    PolicyDomElement policyEle = interfaceEle.getParent();
    
    List routingList = policyEle.getChildren("RoutingModeConfig");
    PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
  
    // eth1 stays available unless some ExternalConfig entry named eth1 has Enabled exactly
    // "false"; it needs no entry of its own.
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
    
    return true;
  }
 
}
