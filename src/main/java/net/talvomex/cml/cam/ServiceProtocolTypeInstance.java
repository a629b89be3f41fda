/*
 * Type instance for a service protocol. It refuses edits when the parent DOM element has noDelete
 * set to "true" or has no such attribute. It also maps the stored protocol to a combo box index
 * for ServiceProtocolTypeComponent. isNoDelete is read on every setValue and also decides which
 * widget the component builds.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;

public class ServiceProtocolTypeInstance extends TypeInstance {
	
	PolicyDomListener theListener = null;
	
	public ServiceProtocolTypeInstance(PolicyElement aParent,
			ComplexTypeAttribute anAttribute,
			String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
		
	}
	
	/**
	 * Clean up and free references.
	 * 
	 */
	public void dispose() {
		getPolicyDomAttribute().removeListener(theListener);
		theListener = null;
		super.dispose();
	}
	
	public boolean isNoDelete(){
		// Defaults to "true": with no parent element or no noDelete attribute, the value is
		// locked.
		String noDelete = "true";
		PolicyDomElement parentElement = getPolicyDomAttribute().getParent();
		if(parentElement != null){
			PolicyDomAttribute siblingAttribute = parentElement.getAttribute("noDelete");
			if(siblingAttribute != null){
				noDelete = siblingAttribute.getValue();
			}
		}
		// The comparison is exact and case-sensitive.
		if (noDelete.equals("true")){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setValue(Object aValue) throws ValidationException {
		// While locked, writes are dropped without an exception.
		if (!isNoDelete()){
			super.setValue(aValue);
		}
	}
	
	/**
     *  Used for proper selection in the GUI combo box
     */
    public int returnIndex() {
		// Reads the stored value directly from the superclass: "UDP" gives 0, and "TCP", "udp" or
		// any other string gives 1.
		String protocol = (String)super.getValue();
		if(protocol.equals("UDP")){
			return 0;
		} else {
			return 1; //TCP
		}
	}
	
	
}
