/*
 * Filters an interface chooser's options: shouldInclude defers to isUnused, which climbs from this
 * attribute's element to the mode element and scans its InternalConfig and ExternalConfig
 * children. A value is rejected if one of those configs, or an InternalInterface or
 * ExternalInterface beneath them, already holds it. A match equal to this attribute's current
 * value is ignored, so the current selection stays listed. Two fixed names are also withheld
 * depending on the element name.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class UnusedNICChooserTypeInstance extends ListAttributeChooserTypeInstance
{
    public UnusedNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute,
        String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    public boolean shouldInclude(PolicyDomAttribute attr)
    {
        return isUnused(attr);
    }

    /**
     * If the this value is already being used then the
     * value we test here should not be added to the list.
     *
     * @param attr PolicyDomAttribute
     * @return boolean
     */
    private boolean isUnused(PolicyDomAttribute attr)
    {
        boolean retVal = true;
        PolicyDomAttribute myAttrib = getPolicyDomAttribute();
        PolicyDomElement attribEle = myAttrib.getParent();
        PolicyDomElement parentEle = attribEle.getParent();
        PolicyDomElement ele;
        PolicyDomElement interfaceEle;
        PolicyDomElement modeEle;

        // If the attribute's element sits directly under TransparentModeConfig, that element is
        // the mode; otherwise the mode is taken one level higher, the grandparent.
        if(parentEle.getName().equals("TransparentModeConfig"))
        {
            modeEle = parentEle;
        }
        else
        {
            modeEle = parentEle.getParent();
        }

        PolicyDomAttribute attrib;
        List interfacesList;
        List eleList = modeEle.getChildren();

        // An ExternalInterface chooser never offers eth0 and an InternalInterface chooser never
        // offers eth1; these checks run before any scan.
        if(attribEle.getName().equals("ExternalInterface") && attr.getValue().equals("eth0"))
        {
            return false;
        }
        if(attribEle.getName().equals("InternalInterface") && attr.getValue().equals("eth1"))
        {
            return false;
        }

        // Only InternalConfig and ExternalConfig children of the mode are searched; other children
        // are skipped.
        for (int i = 0; i < eleList.size(); i++)
        {
            ele = (PolicyDomElement) eleList.get(i);
            if(ele.getName().equals("InternalConfig") || ele.getName().equals(
                "ExternalConfig"))
            {
                // The config element itself may carry an attribute named like this one; a null
                // result means it does not, and that check is skipped.
                PolicyDomAttribute intNameAttrib =  ele.getAttribute(myAttrib.getName());
                // Example: current value eth2, candidate eth3 held here gives false; candidate
                // eth2 held here passes because it equals the current value.
                if(intNameAttrib != null && intNameAttrib.getValue().equals(attr.getValue()) && !getValue().equals(attr.getValue()))
                {
                    return false;
                }
                interfacesList = ele.getChildren();
                for(int j = 0; j < interfacesList.size(); j++)
                {
                    interfaceEle = (PolicyDomElement)interfacesList.get(j);
                    if(interfaceEle.getName().equals("InternalInterface") ||
                       interfaceEle.getName().equals("ExternalInterface"))
                    {
                        // Every InternalInterface or ExternalInterface child must carry this
                        // attribute, since its value is read with no null test.
                        attrib = interfaceEle.getAttribute(myAttrib.getName());
                        if (attrib.getValue().equals(attr.getValue()) &&
                            !getValue().equals(attr.getValue()))
                        {
                            return false;
                        }
                    }
                }
            }
        }
        // No conflicting holder was found, so the value is offered.
        return true;
    }
}
