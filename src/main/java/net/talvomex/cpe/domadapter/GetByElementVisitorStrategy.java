/*
 * Matches a policy element by reference identity, not equals, so checkElement is true only for the
 * very instance passed to the constructor.
 */
package net.talvomex.cpe.domadapter;

import net.talvomex.cpe.model.PolicyElement;

/**
 * This class is a Strategy pattern implementation
 */
public class GetByElementVisitorStrategy implements DomItemVisitorStrategy {
	private PolicyElement elementToFind;

	public GetByElementVisitorStrategy(PolicyElement elementToFind) {
		this.elementToFind = elementToFind;
	}

	/**
	 * @see net.talvomex.cpe.domadapter.DomItemVisitorStrategy#checkElement(net.talvomex.cpe.model.PolicyElement)
	 */
	public boolean checkElement(PolicyElement itemToCheck) {
		return itemToCheck == elementToFind;
	}
}
