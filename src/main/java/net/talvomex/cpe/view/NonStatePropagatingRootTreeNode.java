package net.talvomex.cpe.view;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;

/**
 * A Node for the Model Tree that uses a custom Renderer but does not propogate Error
 * or Mixed State to parent Nodes.
 */
public class NonStatePropagatingRootTreeNode extends RootTreeNode {

	/**
	 * Constructor.
	 * @param root the RootPolicyElement to wrap.
	 * @param peController the PolicyElementController whose widgets should be called upon doSelection()
	 * of this RootTreeNode.
	 * Precondition: root must be a top-level Root node, it must not have a parent PolicyElement.
	 */
	public NonStatePropagatingRootTreeNode(AbstractCompositePolicyElement root, PolicyElementController peController) {
		super(root, peController);
	}
	
	/**
	 * Overridden to do nothing, so States are not propogated from children.
	 * @param child the MutableTreeNode child that is being added.
	 */
	protected void addErrorHandler(MutableTreeNode child) {
		// Doing nothing here keeps the error and mixed states of child nodes from reaching this
		// node, as the class comment describes.
		return;
	}
}
