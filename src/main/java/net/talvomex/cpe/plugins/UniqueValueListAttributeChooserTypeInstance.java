package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class UniqueValueListAttributeChooserTypeInstance extends ListAttributeChooserTypeInstance
{
    public UniqueValueListAttributeChooserTypeInstance(
            PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    /**
     * isAvailable returns true when the value is free, so its result is the include
     * flag as it stands.
     */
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
        PolicyDomAttribute myAttrib = getPolicyDomAttribute();
        PolicyDomElement attribEle = myAttrib.getParent();
        PolicyDomElement parentEle = attribEle.getParent();
        PolicyDomElement ele;
        PolicyDomAttribute attrib;
        // Siblings are fetched by this element's own name, so this instance's own element is among
        // them.
        List eleList = parentEle.getChildren(attribEle.getName());
        for (int i = 0; i < eleList.size(); i++)
        {
            ele = (PolicyDomElement) eleList.get(i);
            if (ele.getName().equals(attribEle.getName()))
            {
                attrib = ele.getAttribute(myAttrib.getName());

                // A value that any sibling already holds is hidden, unless it equals this
                // instance's current value. That keeps the current choice listed, including the
                // match against its own element.
                if (attrib.getValue().equals(attr.getValue()) &&
                    !getValue().equals(attr.getValue()))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
