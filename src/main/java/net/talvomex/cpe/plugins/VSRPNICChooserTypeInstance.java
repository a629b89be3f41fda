/*
 * Offers an interface name only if it is neither eth0 nor eth1 and not an enabled internal
 * interface. isAvailable climbs from the candidate's element to the element holding
 * NetworkingConfig, descends through the first NetworkingConfig and ModeConfig to
 * RoutingModeConfig if present, else TransparentModeConfig, and checks the InternalInterface
 * entries of its first InternalConfig.
 */
package net.talvomex.cpe.plugins;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class VSRPNICChooserTypeInstance extends ExternalLacAndLinkTypeInstance {
     public VSRPNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute,
           String containingComplexTypeName) {
       super(aParent, anAttribute, containingComplexTypeName);
   }

   public boolean shouldInclude(PolicyDomAttribute attr)
   {
     return isAvailable(attr);
   }

   /**
    * If the this value is already being used then the
    * value we test here should not be added to the list.
    *
    * @param attr PolicyDomAttribute
    * @return boolean
    */
   private boolean isAvailable(PolicyDomAttribute attr)
   {
     boolean retVal = true;

     // The two fixed names are rejected whatever the configuration holds.
     if(attr.getValue().equals("eth0"))
     {
       return false;
     }
     if(attr.getValue().equals("eth1"))
     {
       return false;
     }

     // The walk starts from the candidate attr, not this instance's own attribute, two levels
     // below the element holding NetworkingConfig.
     PolicyDomElement interfaceEle = attr.getParent();
     PolicyDomElement policyEle = interfaceEle.getParent();
     List networkingList = policyEle.getChildren("NetworkingConfig");
     // get(0) needs at least one NetworkingConfig and one ModeConfig; with none, the list access
     // throws IndexOutOfBoundsException.
     PolicyDomElement networkingEle = (PolicyDomElement)networkingList.get(0);
     List modeConfigList = networkingEle.getChildren("ModeConfig");
     PolicyDomElement modeConfigEle = (PolicyDomElement)modeConfigList.get(0);
     List routingList = modeConfigEle.getChildren("RoutingModeConfig");
     List transList = modeConfigEle.getChildren("TransparentModeConfig");
     // Starts empty so that, with neither mode element present, the final return false applies.
     List internalConfigList = new ArrayList();
     if(routingList.size() > 0)
     {
       PolicyDomElement routingEle = (PolicyDomElement)routingList.get(0);

       internalConfigList = routingEle.getChildren(
         "InternalConfig");
     }
     else if(transList.size() > 0)
     {
       PolicyDomElement transEle = (PolicyDomElement)transList.get(0);
       internalConfigList = transEle.getChildren("InternalConfig");
     }
     if(internalConfigList.size() > 0)
     {
       PolicyDomElement internalConfigEle = (PolicyDomElement)internalConfigList.get(0);
       List internalInterfaceList = internalConfigEle.getChildren(
         "InternalInterface");
       for(int i = 0; i < internalInterfaceList.size(); i++)
       {
         PolicyDomElement ele = (PolicyDomElement) internalInterfaceList.get(i);
         PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");
         // The first entry whose InterfaceName matches decides: Enabled equal to the string true
         // hides the name, any other value keeps it; for example eth2 with Enabled false is
         // offered.
         if(intNameAttr.getValue().equals(attr.getValue()))
         {
           PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
           if(enabledAttr.getValue().equals("true"))
           {
             return false;
           }
           return true;
         }
       }
       // No InternalInterface names the candidate, so it counts as free.
       return true;
     }
     // Without an InternalConfig under the chosen mode, every candidate is rejected.
     return false;
   }
}
