/*
 * Filters the interface names a cluster chooser offers, so that only interfaces the routing
 * configuration does not disable appear. shouldInclude delegates to isInUse. isInUse climbs from
 * the candidate to its policy element and descends through the first NetworkingConfig and first
 * ModeConfig to the RoutingModeConfig. From there, eth1 is checked against the ExternalConfig
 * entries and other names against the InternalInterface list.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class ClusterNICChooser2TypeInstance extends ExternalLacAndLinkTypeInstance
{
  public ClusterNICChooser2TypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
  {
    super(aParent, anAttribute, containingComplexTypeName);
  }

  @Override
  public boolean shouldInclude(PolicyDomAttribute attr)
  {
    return isInUse(attr);
  }
  
  /**
   * True means the candidate is available. NetworkingConfig and ModeConfig must exist. A missing
   * RoutingModeConfig is tolerated and excludes every candidate.
   */
  private boolean isInUse(PolicyDomAttribute attr)
  {
    // eth1 is special (its enabled state is kept in the external config):
    
    boolean retVal = true;
    PolicyDomElement interfaceEle = attr.getParent();
    PolicyDomElement policyEle = interfaceEle.getParent();
    
    List networkingList = policyEle.getChildren("NetworkingConfig");
    PolicyDomElement networkingEle = (PolicyDomElement)networkingList.get(0);
    
    List modeConfigList = networkingEle.getChildren("ModeConfig");
    PolicyDomElement modeConfigEle = (PolicyDomElement)modeConfigList.get(0);
    
    List routingList = modeConfigEle.getChildren("RoutingModeConfig");
    
    if (routingList.size()>0) {
      
      PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
    
      // eth1 needs no ExternalConfig entry. It is excluded only when an entry named eth1 has
      // Enabled exactly "false", and every entry is scanned, not just the first.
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
        
        // The routing element must have an InternalConfig child; only the first one is searched.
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
    
    } else {
      return false;
    }

    return true;
  }
 
}
