package net.talvomex.cpe.api.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PolicyDomHelper {

	/**
	 * Private, so this static helper is never instantiated.
	 */
	private PolicyDomHelper() {}

	/**
     * Retrieves the String values of attributes of all the elements "relativeChildXPath" that are children
     * of element.
     * @param  element  the PolicyDomElement that is the parent of relativeChildXPath elements
     * @param  relativeChildXPath  relative xpath of children elements
     * @param  attributeName  attribute name of relativeChildXPath whose values are in the returned list
     * @return  the list of attribute values
     */
	public static List getAttributeValuesFromList(PolicyDomElement element, String relativeChildXPath, String attributeName) {
		// get the list of PolicyDomElement objects
		List itemList = element.getChildren(relativeChildXPath);
		// Values keep the order getChildren returns, and no matching children gives an empty list.
		// Each entry is cast to PolicyDomElement, so getChildren must return only those.
		List returnedList = new ArrayList();
		for (Iterator i = itemList.iterator(); i.hasNext();) {
			PolicyDomElement child = (PolicyDomElement)i.next();
			returnedList.add(child.getAttribute(attributeName).getValue());
		}
		return returnedList;
	}

	/**
     * Retrieves the list of PolicyDomAttributes of all the elements "relativeChildXPath" that are children
     * of element.
     * @param element  the PolicyDomElement that is the parent of relativeChildXPath elements
     * @param relativeChildXPath  relative xpath of children elements
     * @param attributeName  attribute name of relativeChildXPath whose values are in the returned list
     * @return  the list of attributes
     */
	public static List getAttributesFromList(PolicyDomElement element, String relativeChildXPath, String attributeName) {
		// get the list of PolicyDomElement objects
		List itemList = element.getChildren(relativeChildXPath);
		// Same walk as above, but keeps the attribute objects themselves so callers can set values
		// or add listeners.
		List returnedList = new ArrayList();
		for (Iterator i = itemList.iterator(); i.hasNext();) {
			PolicyDomElement child = (PolicyDomElement)i.next();
			returnedList.add(child.getAttribute(attributeName));
		}
		return returnedList;
	}

}
