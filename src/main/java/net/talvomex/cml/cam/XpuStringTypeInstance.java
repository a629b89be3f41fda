/*
 * Read-only string instance for XPU identifiers written as major.minor that sorts them by number.
 * compareTo splits both rendered values on dots, compares the major numbers and then the minor
 * ones. It uses the inherited ordering when either value has no dot or a part that is not a
 * number.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class XpuStringTypeInstance extends ReadOnlyStringTypeInstance {
	
	PolicyDomListener theListener = null;
	PolicyElement parentElement = null;
	
	public XpuStringTypeInstance(PolicyElement aParent,
			ComplexTypeAttribute anAttribute,
			String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
		parentElement = aParent;
			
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
	
	/**
     *  Used for proper sorting of XPUs in the GUI
     */
    public int compareTo(Object o) {
    	try {
    		Object rendered = renderValue();
    		
    		if (o instanceof XpuStringTypeInstance) {
    			String fullId1 = rendered.toString();
    			String fullId2 = ((TypeInstance) o).renderValue().toString();
    			// The dot is escaped because split takes a regular expression.
    			String[] xpu1 = fullId1.split("\\.");
    			String[] xpu2 = fullId2.split("\\.");
    			Integer majorVersion1 =  new Integer(xpu1[0]);
    			Integer majorVersion2 = new Integer(xpu2[0]);
    			Integer minorVersion1 =  new Integer(xpu1[1]);
    			Integer minorVersion2 = new Integer(xpu2[1]);
    			
    			// For "2.10" and "2.9" the majors tie and minor 10 beats 9, giving a positive
    			// result, where string order would put "2.10" first. Parts after the second are
    			// ignored, so "1.2.3" and "1.2.4" compare equal.
    			if(majorVersion1.compareTo(majorVersion2) == 0)
    				return minorVersion1.compareTo(minorVersion2);
    			else
    				return majorVersion1.compareTo(majorVersion2);
    		}
    		else
    			return super.compareTo(o);
    	}
    	catch(StringIndexOutOfBoundsException except) {
    		return super.compareTo(o);
    	}
    	catch(ArrayIndexOutOfBoundsException except) {
    		// A value such as "3", with no dot, leaves index 1 out of range and ends here.
    		return super.compareTo(o);
    	}
    	catch(NumberFormatException except) {
    		// An empty or non-numeric part, as in "a.1", ends here.
    		return super.compareTo(o);
    	}
    }
	
	
}
