/*
 * Type instance that narrows the inherited chooser with an include test on candidate attributes.
 * An attribute is kept only when its parent element has exactly one child and that child is named
 * SinglePort or PortRange.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class PortListSingleSingleRangeChooserTypeInstance extends ExternalLacAndLinkTypeInstance
{
    /**
     * @param aParent
     * @param anAttribute
     * @param containingComplexTypeName
     */
    public PortListSingleSingleRangeChooserTypeInstance(PolicyElement aParent,
                                                 ComplexTypeAttribute anAttribute,
                                                 String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    public boolean shouldInclude(PolicyDomAttribute attr)
    {
        return isType(attr);
    }

    private boolean isType(PolicyDomAttribute attr)
    {
        PolicyDomElement parent = attr.getParent();
        boolean retVal = false;
        
        List choiceElements = parent.getChildren();
        // A parent with no children or with several children is rejected, so a parent holding both
        // a SinglePort and a PortRange child returns false.
        if (choiceElements.size() == 1)
        {
            PolicyDomElement choice = (PolicyDomElement)choiceElements.get(0);
            // Both name matches are exact and case-sensitive; any other single child, whatever its
            // name, gives false.
            if(choice.getName().equals("SinglePort") || choice.getName().equals("PortRange")){
                retVal = true;
            }else{
                retVal = false;
            }
        }
        return retVal;
    }

}
