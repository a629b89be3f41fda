/*
 * Filters the internal NIC chooser's candidates. eth1 is never offered, and a name already chosen
 * on a same-named sibling element is hidden unless it is this instance's own current value.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * TypeInstance plugin for the internal NIC chooser
 * @see ListAttributeChooserTypeInstance
 */
public class InternalNICChooserTypeInstance extends ListAttributeChooserTypeInstance {
	
	public InternalNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
	}
	
	public boolean shouldInclude(PolicyDomAttribute attr) {
		return isAvailable(attr);
	}
	
	private boolean isAvailable(PolicyDomAttribute attr) {
		boolean retVal = true;
		if (attr.getValue().equals("eth1")) {
			return false;
		}
		
		// The siblings are found by climbing from this instance's attribute to its element, then
		// to that element's parent, and listing the parent's children with the same element name.
		// This element is among them.
		PolicyDomAttribute myAttrib = getPolicyDomAttribute();		
		PolicyDomElement attribEle = myAttrib.getParent();
		PolicyDomElement parentEle = attribEle.getParent();
		List eleList = parentEle.getChildren(attribEle.getName());
		
		for (int i = 0; i < eleList.size(); i++) {
			PolicyDomElement ele = (PolicyDomElement)eleList.get(i);
			
			if (ele.getName().equals(attribEle.getName())) {
				PolicyDomAttribute attrib = ele.getAttribute(myAttrib.getName());
				
				if (attrib.getValue().equals(attr.getValue())) {
					// Example: the siblings hold eth2 and eth3, and this instance holds eth3. Then
					// eth2 is excluded and eth3 is kept.
					if (!getValue().equals(attr.getValue())) {
						return false;
					}					
				}
			}
		}			
									
		return true;
	}

}
