package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * Extends ExternalLacAndLinkTypeInstance and returns true if the expected
 * element is the only child.
 * 
 */
public class AddressListSingleIpChooserTypeInstance extends ExternalLacAndLinkTypeInstance
{
    public AddressListSingleIpChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    /**
     * Inclusion depends only on the child elements of the attribute's parent, never on the
     * attribute's own value.
     */
    public boolean shouldInclude(PolicyDomAttribute attr)
    {
        return isType(attr);      
    }
    
    /**
     * Determines whether this attribute should be included based on whether its parent has
     * exactly one child element with the expected name.
     * 
     * @param attr the dom attribute to evaluate
     * @return true if the only child is a SingleAddress element
     */
    private boolean isType(PolicyDomAttribute attr)
    {
        PolicyDomElement parent = attr.getParent();
        boolean retVal = false;

        List choiceElements = parent.getChildren();
        // A parent with no child elements, or with more than one, always yields false, even if one
        // of them is SingleAddress.
        if (choiceElements.size() == 1)
        {
            PolicyDomElement choice = (PolicyDomElement)choiceElements.get(0);
            // The name comparison is exact and case-sensitive.
            if (choice.getName().equals("SingleAddress"))
            {
                retVal = true;
            }
            else
            {
                retVal = false;
            }
        }

        return retVal;
    }    
}
