/*
 * Wraps a CompositePolicyElement from the policy model as a PolicyDomElement, so callers see a
 * plain tree of elements and attributes. Reads flatten the model: list and choice wrappers are
 * walked through, and a choice normally contributes only its selected branch. Composite children
 * become new CompositePolicyElementDomAdapter objects, and direct TypeInstance children become
 * TypeInstanceDomAdapter attributes. Writes find the first direct list child with the given name,
 * hand the change to that list, and then call syncGuiWithModel on it. The wrapped element is the
 * only state, and setSelectedChoice can replace it.
 */
package net.talvomex.cpe.domadapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.util.OneElementIterator;

import org.jdom.Element;

/**
 * This is an adapter
 */
public class CompositePolicyElementDomAdapter extends PolicyElementDomAdapter implements PolicyDomElement {
	/**
	 * Every read and write delegates to this element. It is reassigned only by
	 * updateCompositePolicyElement.
	 */
	private CompositePolicyElement compositePolicyElement;

	public CompositePolicyElementDomAdapter(CompositePolicyElement compositePolicyElement) {
		this.compositePolicyElement = compositePolicyElement;
	}

	public String getName() {
		return compositePolicyElement.getName();
	}
	
	/**
	 * List and choice wrappers are skipped so the owning composite element is returned.
	 */
	public PolicyDomElement getParent() {
		PolicyElement parent = compositePolicyElement.getParent();
		
		// Only one wrapper level is skipped, and the result is cast to CompositePolicyElement, so
		// the element above a list or choice must itself be a composite.
		if (parent instanceof ListPolicyElement) {
			parent = parent.getParent(); 
		}
		else if (parent instanceof ChoicePolicyElement) {
			parent = parent.getParent();
		}
		
		return new CompositePolicyElementDomAdapter((CompositePolicyElement)parent);
	}

	public CompositePolicyElement getCompositePolicyElement() {
		return compositePolicyElement;
	}

	public PolicyElement getElement() {
		return compositePolicyElement;
	}
	
	public List getChildren() {
		// A null name means no filtering, and each choice contributes only its selected
		// alternative.
		return createListOfCompositePolicyElements(compositePolicyElement.getElements(), null);
	}
	
	public List getAllChildren(String name) {
		// With useSelected false, a composite child must match name, a choice must match name
		// itself, and a choice with another name contributes nothing.
		return createListOfCompositePolicyElements(compositePolicyElement.getElements(), name, false);
	}
	
	private List createListOfCompositePolicyElements(Iterator iterator, String name) {
		return createListOfCompositePolicyElements(iterator, name, true);
	}
	
	/**
	 * When useSelected is false, a choice with the given name contributes all of its alternatives
	 * instead of only the selected one.
	 */
	private List createListOfCompositePolicyElements(Iterator iterator, String name, boolean useSelected) {
		List elementList = new ArrayList();
		
		while (iterator.hasNext()) {
			// Results keep the model's iteration order, and nested lists are flattened in place.
			createListOfCompositePolicyElements((PolicyElement)iterator.next(), elementList, name, useSelected);
		}
		
		return elementList;
	}

	private void createListOfCompositePolicyElements(PolicyElement element, List elementList, String name, boolean useSelected) {
		if (element instanceof CompositePolicyElement) {
			// TypeInstance children match none of these branches and are ignored, so attributes
			// never appear among the children.
			addChild(elementList, element, name);
		}
		else if (element instanceof ListPolicyElement) {
			// Recursion through a list always uses the two-argument overload, which sets
			// useSelected to true. So even under getAllChildren, a choice inside a list
			// contributes only its selected branch.
			elementList.addAll(createListOfCompositePolicyElements(((ListPolicyElement)element).getElements(), name));
		}
		else if (element instanceof ChoicePolicyElement) {
			if (useSelected) {
				// The selected branch is wrapped in a one-element iterator so it goes through the
				// same dispatch. The name filter is then applied to the selected element's own
				// name.
				elementList.addAll(createListOfCompositePolicyElements(
					new OneElementIterator(((ChoicePolicyElement)element).getSelected()), name)
				);
			}
			else if (name != null && nameEquals(element, name)) {
				// Here the choice's own name is matched, not the names of its alternatives, and
				// every alternative is cast to CompositePolicyElement. Example: a choice "auth"
				// with alternatives "basic" (selected) and "token" gives two adapters for
				// getAllChildren("auth"). getChildren("auth") gives none, and getChildren("basic")
				// gives one.
				Iterator elements = ((ChoicePolicyElement)element).getElements();

				while (elements.hasNext()) {
					elementList.add(new CompositePolicyElementDomAdapter((CompositePolicyElement)elements.next()));
				}
			}
		}
	}

	private void addChild(List elementList, PolicyElement element, String name) {
		// A null name accepts every composite.
		if (name == null || nameEquals(element, name)) {
			elementList.add(new CompositePolicyElementDomAdapter((CompositePolicyElement)element));
		}
	}
	
	private boolean nameEquals(PolicyElement element, String name) {
		// A null name never matches here; callers that want a match-all treat null separately.
		return name != null && name.equals(element.getName());
	}

	public List getAttributes() {
		// Only direct TypeInstance children are collected. Values nested inside lists or choices
		// are not returned.
		List attributes = new ArrayList();
		
		Iterator elements = compositePolicyElement.getElements();
		
		while (elements.hasNext()) {
			Object child = elements.next();
			
			if (child instanceof TypeInstance) {
				attributes.add(new TypeInstanceDomAdapter((TypeInstance)child));
			}
		}
		
		return attributes;
	}

	public PolicyDomAttribute getAttribute(String name) {
		// The model does the lookup, and a miss gives null rather than an exception.
		TypeInstance typeInstance = compositePolicyElement.getTypeInstance(name);
		
		if (typeInstance == null) {
			return null;
		}
		
		return new TypeInstanceDomAdapter(typeInstance);
	}

	public List getChildren(String name) {
		return createListOfCompositePolicyElements(compositePolicyElement.getElements(), name);
	}

	public List getChildrenByRelativeName(String name) {
		List elementList = new ArrayList();
		
		PolicyElement childElement = compositePolicyElement.getChildElement(name);
		
		// A miss returns an empty list, never null.
		if (childElement == null) {
			return elementList;
		}
		
		if (childElement instanceof TypeInstance) {
			elementList.add(new TypeInstanceDomAdapter((TypeInstance)childElement));
		}
		else if (childElement instanceof ChoicePolicyElement) {
			PolicyElement selectedElement = ((ChoicePolicyElement)childElement).getSelected();
			
			// Passing the selected element's own name as the filter means a selected composite is
			// always added.
			createListOfCompositePolicyElements(selectedElement, elementList, selectedElement.getName(), true);
		}
		else {
			// Covers composites and lists. For a list, the filter is the list's own name, so only
			// rows with that same name are returned.
			createListOfCompositePolicyElements(childElement, elementList, childElement.getName(), true);	
		}
		
		
		
		return elementList;
	}

	public String getNamespaceUri() {
		return compositePolicyElement.getComplexTypeElement().getNamespace().getURI();
	}

	public void addChild(String parentName, Element toInsert) {
		Iterator elements = compositePolicyElement.getElements();
		
		while (elements.hasNext()) {
			PolicyElement child = (PolicyElement)elements.next();
			
			// Only direct children are searched, and nothing is inserted when no list has that
			// name.
			if (child.getName().equals(parentName) && child instanceof ListPolicyElement) {
				ListPolicyElement childListElement = ((ListPolicyElement)child);
				
				// The list creates the row, the row is filled from the JDOM element, and only then
				// is it added. syncGuiWithModel runs afterwards so the view shows the finished
				// row.
				CompositePolicyElement newCpe = childListElement.createNewElement();
				
				newCpe.setValues(toInsert);
				
				childListElement.addElement(newCpe);
				
				childListElement.syncGuiWithModel();
				
				// Stops at the first matching list, so a later list with the same name is left
				// alone.
				break;
			}
		}
	}

	public void updateChild(String parentName, String primaryKeyName, String primaryKeyValue, Element toUpdateWith) {
		updateChildren(parentName, primaryKeyName, primaryKeyValue, toUpdateWith, false);
	}
	
	public void updateChildren(String parentName, String primaryKeyName, String primaryKeyValue, Element toUpdateWith) {
		updateChildren(parentName, primaryKeyName, primaryKeyValue, toUpdateWith, true);
	}
	
	/**
	 * allMatches is false for the singular updateChild and true for updateChildren. Only the first
	 * list named parentName is updated.
	 */
	private void updateChildren(String parentName, String primaryKeyName, String primaryKeyValue, Element toUpdateWith, boolean allMatches) {
		Iterator elements = compositePolicyElement.getElements();
		
		while (elements.hasNext()) {
			PolicyElement child = (PolicyElement)elements.next();
			
			if (child.getName().equals(parentName) && child instanceof ListPolicyElement) {
				ListPolicyElement childListElement = ((ListPolicyElement)child);

				// Matching on the primary key, and whether one or all matches are updated, is left
				// to the list.
				childListElement.updateValuesFromParent(primaryKeyName, primaryKeyValue, toUpdateWith, allMatches);

				childListElement.syncGuiWithModel();
				
				break;
			}
		}
	}

	public void setSelectedChoice(String selectedName) {
		PolicyElement parent = compositePolicyElement.getParent();
		
		// Acts only when this element is directly an alternative of a choice; otherwise the call
		// does nothing.
		if (parent instanceof ChoicePolicyElement) {
			PolicyElement toSelect = ((ChoicePolicyElement)parent).getChildElement(selectedName);
			
			((ChoicePolicyElement) parent).setSelected(toSelect);
			
			// After the switch, this adapter follows the newly selected alternative. toSelect must
			// be a composite for this cast to succeed.
			updateCompositePolicyElement((CompositePolicyElement)toSelect);
		}
	}
	
	/**
	 * Moves the listeners to the given element and adapts that element from now on.
	 */
	private void updateCompositePolicyElement(CompositePolicyElement compositePolicyElement) {
		// Listeners are read from the old element before the field is reassigned below.
		// Reassigning first would remove them from, and re-add them to, the same new element.
		Iterator listeners = this.compositePolicyElement.getListenersToCall();

		while (listeners.hasNext()) {
			PolicyDomListener pdl = ((PolicyDomListener)listeners.next());

			this.compositePolicyElement.removeListener(pdl);
			
			compositePolicyElement.addListener(pdl);
		}
		
		this.compositePolicyElement = compositePolicyElement;
	}
	
	public void removeChild(String parentName, String primaryKeyName, String primaryKeyValue) {
		removeChildren(parentName, primaryKeyName, primaryKeyValue, false);
	}
	
	public void removeChildren(String parentName, String primaryKeyName, String primaryKeyValue) {
		removeChildren(parentName, primaryKeyName, primaryKeyValue, true);
	}
	
	/**
	 * allMatches is false for removeChild and true for removeChildren. Only the first list named
	 * parentName is affected.
	 */
	private void removeChildren(String parentName, String primaryKeyName, String primaryKeyValue, boolean allMatches) {
		Iterator elements = compositePolicyElement.getElements();
		
		while (elements.hasNext()) {
			PolicyElement child = (PolicyElement)elements.next();
			
			if (child.getName().equals(parentName) && child instanceof ListPolicyElement) {
				ListPolicyElement childListElement = ((ListPolicyElement)child);

				// Matching on the primary key, and whether one or all rows are removed, is left to
				// the list.
				childListElement.removeValuesFromParent(primaryKeyName, primaryKeyValue, allMatches);
				
				childListElement.syncGuiWithModel();
				
				break;
			}
		}
	}
	
	public void addListener(String childName, PolicyDomListener pdl) {
		// The listener goes onto the direct child with that name, which may also be a list or
		// choice. Nothing happens when no child matches.
		PolicyElement child = getChildElement(childName);
		
		if (child != null) {
			child.addListener(pdl);
		}
	}	
	
	public void addListener(PolicyDomListener pdl) {
		compositePolicyElement.addListener(pdl);
	}

	public void removeListener(String refName, PolicyDomListener pdl) {
		PolicyElement child = getChildElement(refName);
		
		if (child != null) {
			child.removeListener(pdl);
		}
	}
	
	private PolicyElement getChildElement(String refName) {
		// A linear scan over direct children in which the first name match wins. A null refName
		// finds nothing.
		for (Iterator i = compositePolicyElement.getElements(); i.hasNext(); ) {
			PolicyElement child = (PolicyElement)i.next();

			if (nameEquals(child, refName)) {
				return child;
			}
		}
		
		return null;
	}

	public String getXml() {
		return compositePolicyElement.getXmlString();
	}

	public char getCreator() {
		return compositePolicyElement.getCreator();
	}
}
