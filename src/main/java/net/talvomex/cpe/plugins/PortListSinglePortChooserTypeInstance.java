/*
 * Type instance that narrows the inherited chooser with an include test on candidate attributes.
 * An attribute is kept only when its parent element has exactly one child and that child is named
 * SinglePort.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class PortListSinglePortChooserTypeInstance extends ExternalLacAndLinkTypeInstance
{
    /**
     * @param aParent
     * @param anAttribute
     * @param containingComplexTypeName
     */
    public PortListSinglePortChooserTypeInstance(PolicyElement aParent,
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
        
        // A parent with no children or with several children is rejected, so a parent holding two
        // SinglePort children returns false, as does one holding only a PortRange child.
        List choiceElements = parent.getChildren();
        if (choiceElements.size() == 1)
        {
            PolicyDomElement choice = (PolicyDomElement)choiceElements.get(0);
            // The name match is exact and case-sensitive.
            if(choice.getName().equals("SinglePort")){
                retVal = true;
            }else{
                retVal = false;
            }
        }
        return retVal;
    }

}
