/*
 * Chooser instance that filters reverse NAT configurations by the shape of the element that owns
 * each attribute. Attributes are included by default, and only a parent with exactly one child of
 * a recognised name can change that.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class ReverseNatConfigChooserTypeInstance extends ListAttributeChooserTypeInstance
{

    public ReverseNatConfigChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    public boolean shouldInclude(PolicyDomAttribute attr)
    {
        return isOk(attr);
    }
    
    private boolean isOk(PolicyDomAttribute attr)
    {
        PolicyDomElement parent = attr.getParent();
        boolean retVal = true;
        
        List choiceElements = parent.getChildren();
        // With no children or with several children the default of true stands.
        if (choiceElements.size() == 1)
        {
            PolicyDomElement choice = (PolicyDomElement)choiceElements.get(0);
            // A ManyToOne child excludes the attribute only when its own sole child is DynamicWAN;
            // any other single child of ManyToOne keeps it, and so does a ManyToOne with zero or
            // several children.
            if(choice.getName().equals("ManyToOne")){
                List ManyToOneElements =choice.getChildren();
		        if (ManyToOneElements.size() == 1)
		        {
		        	PolicyDomElement ManyToOneEle = (PolicyDomElement)ManyToOneElements.get(0);
		        	if(ManyToOneEle.getName().equals("DynamicWAN")){
		        		retVal = false;
		        	}else{
		        		retVal = true;
		        	}
		        }
            }else if(choice.getName().equals("OneToOne")){
            	// A OneToOne child keeps the attribute only when its Type attribute reads exactly
            	// "OneToOne"; any other single child name falls through to true.
            	PolicyDomAttribute chattr = choice.getAttribute("Type");
            	if(chattr.getValue().equals("OneToOne")){
            		return true;
            	}else{
            		return false;
            	}
            }
        }
        return retVal;        
    }
}
