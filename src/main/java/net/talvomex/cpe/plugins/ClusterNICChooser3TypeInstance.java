/*
 * Limits the interface names a cluster chooser offers to those the routing configuration lists and
 * does not disable, treating external and internal interfaces alike. shouldInclude delegates to
 * isInUse. isInUse reaches the RoutingModeConfig through the first NetworkingConfig and ModeConfig
 * above the candidate. It then searches both the ExternalInterface and the InternalInterface lists
 * for the candidate's name.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class ClusterNICChooser3TypeInstance extends ExternalLacAndLinkTypeInstance
{
  public ClusterNICChooser3TypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
  {
    super(aParent, anAttribute, containingComplexTypeName);
  }

  @Override
  public boolean shouldInclude(PolicyDomAttribute attr)
  {
    return isInUse(attr);
  }
  
  /**
   * True means available. NetworkingConfig and ModeConfig must be present. A missing
   * ExternalConfig or InternalConfig is tolerated, while a missing RoutingModeConfig excludes
   * every candidate.
   */
  private boolean isInUse(PolicyDomAttribute attr)
  {
    boolean retVal = true;
    PolicyDomElement interfaceEle = attr.getParent();
    PolicyDomElement policyEle = interfaceEle.getParent();
    
    List networkingList = policyEle.getChildren("NetworkingConfig");
    PolicyDomElement networkingEle = (PolicyDomElement)networkingList.get(0);
    
    List modeConfigList = networkingEle.getChildren("ModeConfig");
    PolicyDomElement modeConfigEle = (PolicyDomElement)modeConfigList.get(0);
    
    List routingList = modeConfigEle.getChildren("RoutingModeConfig");
    
    if (routingList.size()>0) {
      
      // Shared by both searches, so a name listed in either list counts as found.
      boolean found = false;
      PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);
      
      List externalConfigList = routingEle.getChildren("ExternalConfig");
      if (externalConfigList.size()>0) {

        PolicyDomElement externalConfigEle = (PolicyDomElement)externalConfigList.get(0);

        List externalInterfaceList = externalConfigEle.getChildren("ExternalInterface");

        for (int i=0; i<externalInterfaceList.size(); i++) {

          PolicyDomElement ele = (PolicyDomElement)externalInterfaceList.get(i);

          PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");       
          if (intNameAttr.getValue().equals(attr.getValue())) {
            found = true;
            
            PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");

            if (enabledAttr.getValue().equals("false")) {
              return false;
            } 
            
            // Only the first external entry with a matching name is consulted.
            break;
          }
        }
        
      }

      // internal interfaces are available unless they are marked disabled

      List internalConfigList = routingEle.getChildren("InternalConfig");
      // This search runs even after an enabled external match. So eth2, enabled as external but
      // with Enabled "false" as internal, is still excluded.
      if (internalConfigList.size()>0) {
        PolicyDomElement internalConfigEle = (PolicyDomElement)internalConfigList.get(0);
        
        List internalInterfaceList = internalConfigEle.getChildren("InternalInterface");
        for (int i=0; i<internalInterfaceList.size(); i++) {

          PolicyDomElement ele = (PolicyDomElement)internalInterfaceList.get(i);

          PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");
          if (intNameAttr.getValue().equals(attr.getValue())) {
            found = true;

            PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");

            if (enabledAttr.getValue().equals("false")) {
              return false;
            }
            
            break;

          }        
        } 
      }
        
      // not in either interface list at all?
        
      if (!found) {
        return false;
      }
        
    } else {
      return false;
    }

    return true;
  }
 
}
