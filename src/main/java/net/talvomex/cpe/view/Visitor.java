/*
 * Declares one visit overload for each policy model type, so an implementation can handle each
 * type separately; VisitorAdapter supplies empty versions of all of them.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.LinkPolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.TypeInstance;

public interface Visitor {
    public void visit(Policy policy);

    public void visit(ChoicePolicyElement cpe);

    public void visit(LinkPolicyElement lpe);

    public void visit(TypeInstance instance);

    public void visit(ListPolicyElement lpe);

    public void visit(CompositePolicyElement cpe);
}
