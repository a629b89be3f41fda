package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;

/**
 * Pulldown of interfaces, excluding SysEth and SysTransmgmt entries and those
 * already named by another DynamicAddressList.
 */
public class DynaddrChooserTypeInstance extends ExternalLacAndLinkTypeInstance {

    public DynaddrChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    /* (non-Javadoc)
     * @see net.talvomex.cpe.plugins.SelectTypeInstance#shouldInclude(net.talvomex.cpe.api.dom.PolicyDomAttribute)
     */
    public boolean shouldInclude(PolicyDomAttribute attr) {
        // Include only items not excluded by isAvailable
        return isAvailable(attr);
    }

    /**
     * Returns true to keep attr in the pulldown and false to drop it.
     */
    private boolean isAvailable(PolicyDomAttribute attr) {
        // Returns false for excluded entries, true otherwise.
        boolean retVal = true;
        // Prefix match, so any value starting with "SysEth" is dropped, whatever follows.
        if (attr.getValue().startsWith("SysEth")) {
            // System Eths are excluded
            return false;
        }
        if (attr.getValue().startsWith("SysTransmgmt")) {
            // Transmgmts are excluded
            return false;
        }
        PolicyDomPolicy policy = getPolicyDomPolicy();
        List dynaddrs;
        PolicyDomElement listParent;
        try {
            // A missing .policy element is reported as a schema problem.
            listParent = policy.getPolicyDomElement(".policy");
        } catch (PolicyDomException e) {
            throw new InvalidSchemaException(e, e.getMessage(), "BadSchema for DynaddrChooser plugin");
        }
        dynaddrs = listParent.getChildren("DynamicAddressList");
        for (int i = 0; i < dynaddrs.size(); i++) {
            PolicyDomElement dynaddr = (PolicyDomElement) dynaddrs.get(i);
            if (dynaddr.getName().equals("DynamicAddressList")) {
                // Every DynamicAddressList must carry a Name attribute; its value is read without
                // a null check.
                PolicyDomAttribute intNameAttr = dynaddr.getAttribute("Name");
                if (intNameAttr.getValue().equals(attr.getValue())) {
                    // A DynamicAddressList already uses this name
                    if (getValue().equals(attr.getValue())) {
                        // Our own current value stays selectable
                    } else {
                        // Used by another list; exclude it
                        return false;
                    }
                }
            }
        }
        return true;
    }


}
