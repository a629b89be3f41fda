/*
 * Visitor whose visit methods all do nothing, so subclasses override only the types they handle.
 * Its helpers visit children by calling accept on each with this visitor.
 */
package net.talvomex.cpe.view;

import java.util.Iterator;

import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.LinkPolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;

public class VisitorAdapter implements Visitor {

    public void visit(Policy policy) {
        //no op
    }
    
    public void visit(TypeInstance instance) {
        //no op
    }
    public void visit(ChoicePolicyElement cpe) {
        //no op
    }

    public void visit(LinkPolicyElement lpe) {
        //no op
    }

    public void visit(ListPolicyElement lpe) {
        //no op
    }

    public void visit(CompositePolicyElement compPE) {
        //no op
    }

    /**
     * Visits only direct children; deeper levels are reached only if an overridden visit method
     * calls this helper again.
     */
    protected void visitChildrenOfPolicyElement(PolicyElement element) {
        visitChildrenOfPolicyElement(element.getElements());
    }

    /**
     * Precondition: the iterator yields only PolicyElements, otherwise the cast throws
     * ClassCastException. The iterator is used up by the loop.
     */
    protected void visitChildrenOfPolicyElement(Iterator it) {
        while (it.hasNext()) {
            PolicyElement childElement = (PolicyElement) it.next();
            childElement.accept(this);
        }
    }
}
