/*
 * Filters the values a NIC chooser offers so that one already taken by a sibling element is
 * hidden. shouldInclude delegates to isAvailable, which compares the candidate with the same-named
 * attribute on each same-named child of this instance's grandparent element.
 */
package net.talvomex.cpe.plugins;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class ExtNICChooserTypeInstance extends ExternalLacAndLinkTypeInstance {

	public ExtNICChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
	}
	
	public boolean shouldInclude(PolicyDomAttribute attr) {
		return isAvailable(attr);
	}
	
	private boolean isAvailable(PolicyDomAttribute attr) {
		boolean retVal = true;
		PolicyDomAttribute myAttrib = getPolicyDomAttribute();		
		PolicyDomElement attribEle = myAttrib.getParent();
		PolicyDomElement parentEle = attribEle.getParent();
		// Example: the siblings hold eth2 and eth3, and this one holds eth2. Then eth3 is
		// excluded, eth2 stays because it is this instance's own value, and eth4 stays because no
		// sibling uses it.
		List eleList = parentEle.getChildren(attribEle.getName());
		
		for (int i = 0; i < eleList.size(); i++) {
			PolicyDomElement ele = (PolicyDomElement)eleList.get(i);
			
			if (ele.getName().equals(attribEle.getName())) {
				PolicyDomAttribute attrib = ele.getAttribute(myAttrib.getName());
				if (attrib.getValue().equals(attr.getValue())) {
					if (!getValue().equals(attr.getValue())) {
						return false;
					}					
				}
			}
		}
		
		return true;
	}
}
