package net.talvomex.cpe.view;

/**
 * Interface that adds methods to a {@link javax.swing.tree.MutableTreeNode MutableTreeNode} that will enable it to
 * be used in a <code>MutableTreeNode</code>
 */
public interface PolicyElementControllerTreeNode {

	/**
	 * @return The {@link net.talvomex.cpe.view.PolicyElementController <code>PolicyElementController</code>} associated with
	 * 	this node
	 */
	PolicyElementController getAssociatedPolicyElementController();

	/**
	 * @param component not null
	 */
	void add(GuiComponent component);
}
