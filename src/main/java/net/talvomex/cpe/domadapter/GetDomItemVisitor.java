package net.talvomex.cpe.domadapter;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.VisitorAdapter;

/**
 * This class implements the Visitor pattern
 */
public class GetDomItemVisitor extends VisitorAdapter {
	private DomItemVisitorStrategy vistorStrategy;
	private PolicyElement foundElement;
	
	/**
	 * Searches the policy for the element with the given fully qualified name.
	 * @param policy
	 * @param nameToFind
	 */
	public GetDomItemVisitor(Policy policy, String nameToFind) {
		// a Strategy pattern is also used

		// the strategy to find the element (here it is by name)
		// can be changed
		vistorStrategy = new GetByNameVisitorStrategy(nameToFind);

		// The search runs inside the constructor, so vistorStrategy must be set first. The result
		// is ready once construction returns.
		visit(policy);
	}

	/**
	 * Searches the policy for the given element.
	 * @param policy
	 * @param elementToFind
	 */
	public GetDomItemVisitor(Policy policy, PolicyElement elementToFind) {
		// a Strategy pattern is also used

		// the strategy to find the element (here it is by element)
		// can be changed
		vistorStrategy = new GetByElementVisitorStrategy(elementToFind);

		visit(policy);
	}

	/**
	 * Returns the found element as an Attribute (throws if not found)
	 */
	public PolicyDomAttribute getAsAttribute()  throws PolicyDomException {
		if (foundElement == null) {
			throw new PolicyDomException();
		}
		
		// The found element must be a TypeInstance, or this throws ClassCastException.
		return new TypeInstanceDomAdapter((TypeInstance)foundElement);
	}

	/**
	 * Returns the found element as an Element (throws if not found)
	 */
	public PolicyDomElement getAsElement()  throws PolicyDomException {
		if (foundElement == null) {
			throw new PolicyDomException();
		}
		
		// The found element must be a composite, or this throws ClassCastException.
		return new CompositePolicyElementDomAdapter((CompositePolicyElement)foundElement);
	}

	public void visit(CompositePolicyElement complexType) {
		checkElementAndVisit(complexType);	
	}

	public void visit(TypeInstance typeInstance) {
		checkElementAndVisit(typeInstance);
	}

	public void visit(ListPolicyElement toVisit) {
		// A list itself is never checked against the strategy; only its children are visited.
		visitChildrenOfPolicyElement(toVisit);
	}
	
	public void visit(Policy visited) {
		// The search starts at the root element; the Policy object itself is never checked.
		checkElementAndVisit(visited.getRootPolicyElement());
	}

	private void checkElementAndVisit(PolicyElement itemToVisit) {
		// A matching element's own subtree is not searched. Each match overwrites foundElement.
		if (vistorStrategy.checkElement(itemToVisit)) {
			foundElement = itemToVisit;
		}
		else {
			visitChildrenOfPolicyElement(itemToVisit);
		}
	}
}
