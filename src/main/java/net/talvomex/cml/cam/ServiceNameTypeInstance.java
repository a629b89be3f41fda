/*
 * Service name attribute guarded by the sibling noDelete attribute on the same DOM element:
 * isNoDelete reads that sibling, and setValue drops any new value while it reports true.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;

public class ServiceNameTypeInstance extends TypeInstance
{
    PolicyDomListener theListener = null;

    public ServiceNameTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    public void dispose()
    {
        getPolicyDomAttribute().removeListener(theListener);
        theListener = null;

    	super.dispose();
    }

    public boolean isNoDelete()
    {
    	// The default is locked: without a parent element or a noDelete attribute the name counts
    	// as protected.
    	String noDelete = "true";
    	PolicyDomAttribute	siblingAttribute;

    	// This gets the parent to which this attribute belongs.
    	PolicyDomElement	parentElement = this.getPolicyDomAttribute().getParent();
    	
   	    if ( parentElement != null )
    	{
    		// I have the parent element, now get the sibling "noDelete" to see if it is true
    		siblingAttribute = parentElement.getAttribute("noDelete");
    		
    		if ( siblingAttribute != null )
    		{
    			noDelete = siblingAttribute.getValue();
    		}
    	}
    	
    	

		// Only the exact, case-sensitive string "true" locks the name; "TRUE" or "yes" leave it
		// editable.
		if ( noDelete.equals("true"))
			return true;
		else
			return false;
    }
    
    public void setValue(Object aValue) throws ValidationException
    {
    	// A locked name ignores the new value silently, without throwing ValidationException.
    	if ( !this.isNoDelete())
    		super.setValue(aValue);
    }

}
