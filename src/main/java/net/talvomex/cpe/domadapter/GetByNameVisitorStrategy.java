/*
 * Matches a policy element whose fully qualified name equals the stored string exactly. The item's
 * name is the receiver, so a null nameToFind never matches.
 */
package net.talvomex.cpe.domadapter;

import net.talvomex.cpe.model.PolicyElement;

/**
 * This class is a Strategy pattern implementation
 */
public class GetByNameVisitorStrategy implements DomItemVisitorStrategy {
	private String nameToFind;

	public GetByNameVisitorStrategy(String nameToFind) {
		this.nameToFind = nameToFind;
	}

	/**
	 * @see net.talvomex.cpe.domadapter.DomItemVisitorStrategy#checkElement(net.talvomex.cpe.model.PolicyElement)
	 */
	public boolean checkElement(PolicyElement itemToCheck) {
		return itemToCheck.getFullyQualifiedName().equals(nameToFind);
	}
}
