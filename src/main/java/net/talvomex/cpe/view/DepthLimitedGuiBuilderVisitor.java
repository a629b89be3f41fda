/*
 * Builds the GUI tree like its parent visitor but expands composites only one level deep. The
 * depth counter rises around each pass over an element's children, so a composite met at depth 1
 * or more renders as a leaf, and the root node does not propagate state.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.RootCompositePolicyElement;

public class DepthLimitedGuiBuilderVisitor extends GuiBuilderVisitor {
	public DepthLimitedGuiBuilderVisitor(Policy policy,
			RelativeUrlTranslator relativeUrlTranslator) {
		super(policy, relativeUrlTranslator);
	}

	private int depth = 0;

	protected boolean shouldRenderAsLeaf(CompositePolicyElement element) {
		return super.shouldRenderAsLeaf(element) || depth >= 1;
	}

	protected void visitChildrenOfPolicyElement(PolicyElement element) {
		depth++;
		super.visitChildrenOfPolicyElement(element);
		depth--;
	}

	protected RootTreeNode createRootTreeNode(
			RootCompositePolicyElement root, PolicyElementController rootController) {
		return new NonStatePropagatingRootTreeNode(root, rootController);
	}
}
