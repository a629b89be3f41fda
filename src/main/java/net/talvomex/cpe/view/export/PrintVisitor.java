/*
 * Walks a policy's element tree from its root and adds each composite element that is a check in
 * the requested tri-state to a print table model, which callers read afterwards through the public
 * tableModel field.
 */
package net.talvomex.cpe.view.export;

import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.typecomponent.TriState;
import net.talvomex.cpe.view.VisitorAdapter;

/**
 * A policy element visitor that collects only the check policy elements that are in a particular
 * {@link TriState}.
 */
public class PrintVisitor extends VisitorAdapter
{
    private final TriState desiredState;
    public final PrintCheckTableModel tableModel;

    public PrintVisitor(TriState desiredState, SchemaIndex index)
    {
        this.desiredState = desiredState;
        this.tableModel = new PrintCheckTableModel(index);
    }

    public void visit(Policy policy)
    {
        policy.getRootPolicyElement().accept(this);
    }

    public void visit(CompositePolicyElement compositePolicyElement)
    {
        // The element is added before its children are visited, so checks enter the table in
        // depth-first pre-order, and children are still walked when the parent does not match.
        if (compositePolicyElement.isElementACheckInState(desiredState))
        {
            tableModel.addCheck(compositePolicyElement);
        }

        visitChildrenOfPolicyElement(compositePolicyElement);
    }
}
