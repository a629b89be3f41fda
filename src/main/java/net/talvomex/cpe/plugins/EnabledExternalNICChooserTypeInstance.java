package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * EnabledExternalNICChooserTypeInstance is a pulldown of network interfaces - ONLY the ones that are Enabled
 * in the external interface config of the routing mode.
 */
public class EnabledExternalNICChooserTypeInstance extends ExternalLacAndLinkTypeInstance {

    /**
     * @param aParent
     * @param anAttribute
     * @param containingComplexTypeName
     */
    public EnabledExternalNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
        super(aParent, anAttribute, containingComplexTypeName);
    }


    /* (non-Javadoc)
     * @see net.talvomex.cpe.plugins.SelectTypeInstance#shouldInclude(net.talvomex.cpe.api.dom.PolicyDomAttribute)
     */
    public boolean shouldInclude(PolicyDomAttribute attr) {
        // We should only include those items that are enabled
        return isInUse(attr);
    }

    /**
     * True only if some routing-mode ExternalInterface with the same InterfaceName has Enabled
     * exactly "true". Every other case excludes the entry.
     */
    private boolean isInUse(PolicyDomAttribute attr) {
        boolean retVal = true;
        // Traverse up to get to the /policy element.
        PolicyDomElement interfaceEle = attr.getParent();
        // Assumes attr sits on an interface element that is a direct child of the policy root.
        PolicyDomElement policyEle = interfaceEle.getParent();
        // Now, Find our /policy/NetworkingConfig element
        List networkingList = policyEle.getChildren("NetworkingConfig");
        // The first NetworkingConfig and ModeConfig are required. An empty list throws here rather
        // than excluding the entry.
        PolicyDomElement networkingEle = (PolicyDomElement) networkingList.get(0);
        List modeConfigList = networkingEle.getChildren("ModeConfig");
        PolicyDomElement modeConfigEle = (PolicyDomElement) modeConfigList.get(0);
        List routingList = modeConfigEle.getChildren("RoutingModeConfig");
        // No RoutingModeConfig, or no ExternalConfig under it, means nothing is enabled, so the
        // entry is dropped.
        if (routingList.size() > 0) {
            PolicyDomElement routingEle = (PolicyDomElement) routingList.get(0);
            List externalConfigList = routingEle.getChildren("ExternalConfig");
            if (externalConfigList.size() > 0) {
                PolicyDomElement externalConfigEle = (PolicyDomElement) externalConfigList.get(0);
                List externalInterfaceList = externalConfigEle.getChildren("ExternalInterface");
                // Search for interfaces whose name matches our attribute value.
                // If any of them is enabled, it's "in use" - otherwise, we return false.
                for (int i = 0; i < externalInterfaceList.size(); i++) {
                    PolicyDomElement ele = (PolicyDomElement) externalInterfaceList.get(i);
                    PolicyDomAttribute intNameAttr = ele.getAttribute("InterfaceName");
                    // Each ExternalInterface must have both InterfaceName and Enabled. With
                    // duplicate names, any one enabled match is enough.
                    if (intNameAttr.getValue().equals(attr.getValue())) {
                        // Now we must check the enabled flag.
                        PolicyDomAttribute enabledAttr = ele.getAttribute("Enabled");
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
