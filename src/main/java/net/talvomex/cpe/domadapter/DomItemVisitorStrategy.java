package net.talvomex.cpe.domadapter;

import net.talvomex.cpe.model.PolicyElement;

/**
 * This interface is a strategy pattern
 */
public interface DomItemVisitorStrategy {
	/**
	 * Returns true when the element is the one being searched for.
	 */
	boolean checkElement(PolicyElement itemToCheck);

}
