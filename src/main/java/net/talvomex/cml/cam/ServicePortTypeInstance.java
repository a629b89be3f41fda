/*
 * Type instance for a service port that blocks edits when its parent DOM element marks the entry
 * noDelete, and that orders ports by number. isNoDelete reads the sibling noDelete attribute
 * through the parent of this instance's DOM attribute. setValue checks it on every call. compareTo
 * parses both rendered values as integers and uses the inherited ordering when either does not
 * parse.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;

public class ServicePortTypeInstance extends TypeInstance {
	
	PolicyDomListener theListener = null;
	
	public ServicePortTypeInstance(PolicyElement aParent,
			ComplexTypeAttribute anAttribute,
			String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
		
	}
	
	/**
	 * Clean up and free references.
	 * 
	 */
	public void dispose() {
		// Removes the listener from the DOM attribute before the reference is cleared and the
		// superclass releases its own state.
		getPolicyDomAttribute().removeListener(theListener);
		theListener = null;
		super.dispose();
	}
	
	public boolean isNoDelete(){
		// Defaults to "true", so a missing parent element or a missing noDelete attribute locks
		// the value.
		String noDelete = "true";
		PolicyDomElement parentElement = getPolicyDomAttribute().getParent();
		if(parentElement != null){
			PolicyDomAttribute siblingAttribute = parentElement.getAttribute("noDelete");
			if(siblingAttribute != null){
				noDelete = siblingAttribute.getValue();
			}
		}
		// The match is exact and case-sensitive: "false", "TRUE" and an empty value all give
		// false.
		if (noDelete.equals("true")){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setValue(Object aValue) throws ValidationException {
		// While locked, the write is dropped without an exception.
		if (!isNoDelete()){
			super.setValue(aValue);
		}
	}
	
	/**
     *  Used for numeric sorting of service ports in the GUI
     */
    public int compareTo(Object o) {
    	try {
    		Object rendered = renderValue();
    		
    		if (o instanceof ServicePortTypeInstance) {
    			String strPort1 = rendered.toString();
    			String strPort2 = ((TypeInstance) o).renderValue().toString();
    			// Numeric comparison puts "80" before "443", where plain string order would put
    			// "443" first.
    			Integer port1 =  new Integer(strPort1);
    			Integer port2 = new Integer(strPort2);
    			return (port1).compareTo(port2);
    		}
    		else
    			return super.compareTo(o);
    	}
    	catch(StringIndexOutOfBoundsException except) {
    		return super.compareTo(o);
    	}
    	catch(NumberFormatException except) {
    		return super.compareTo(o);
    	}
    }
	
	
}
