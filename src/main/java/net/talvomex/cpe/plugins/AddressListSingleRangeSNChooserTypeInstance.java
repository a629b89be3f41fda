package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * Extends ExternalLacAndLinkTypeInstance and returns true if one of the
 * expected elements is the only child.
 * 
 */
public class AddressListSingleRangeSNChooserTypeInstance extends ExternalLacAndLinkTypeInstance
{
    public AddressListSingleRangeSNChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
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
     * exactly one child element with one of the expected names.
     * 
     * @param attr the dom attribute to evaluate
     * @return true if the only child is one of the expected address elements
     */
    private boolean isType(PolicyDomAttribute attr)
    {
        PolicyDomElement parent = attr.getParent();
        boolean retVal = false;

        List choiceElements = parent.getChildren();
        // A parent with no child elements, or with more than one, always yields false, whatever
        // their names.
        if (choiceElements.size() == 1)
        {
            PolicyDomElement choice = (PolicyDomElement)choiceElements.get(0);
            // Any one of the four literals qualifies. Each comparison is exact and case-sensitive,
            // so a child name must equal a literal character for character.
            if (choice.getName().equals("AnyAddress") 
                || choice.getName().equals("SingleAddress")
                || choice.getName().equals("AddressRange")
                || choice.getName().equals("AddressSubnet"))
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
