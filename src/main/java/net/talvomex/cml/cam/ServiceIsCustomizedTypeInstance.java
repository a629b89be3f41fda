/*
 * Derived boolean attribute: whatever value is offered, setValue stores "true" or "false"
 * depending on whether the attribute's parent DOM element counts as customized, as decided by
 * NetworkService.elementIsCustomized2.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.MultiStateTypeInstance;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;

public class ServiceIsCustomizedTypeInstance extends MultiStateTypeInstance
{
    PolicyDomListener theListener = null;

    public ServiceIsCustomizedTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName, "");
    }

    public void dispose()
    {
        getPolicyDomAttribute().removeListener(theListener);
        theListener = null;
    	super.dispose();
    }

    public boolean customized()
    {
    	// This gets the parent to which this attribute belongs.
    	PolicyDomElement	parentElement = this.getPolicyDomAttribute().getParent();
    	
   	    // An attribute with no parent element is reported as not customized.
   	    if ( parentElement != null )
    		return NetworkService.elementIsCustomized2( parentElement );
   	    else
    		return false;
    }

    public void setValue(Object aValue) throws ValidationException
    {
    	// The argument is ignored, so setting "true" on an uncustomized service still stores
    	// "false".
    	if ( this.customized() )
    	{
    		super.setValue("true");
    	}
    	else
    	{
    		super.setValue("false");
    	}
    }

}
