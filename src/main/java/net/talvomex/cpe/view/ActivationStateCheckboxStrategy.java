package net.talvomex.cpe.view;

import net.talvomex.cpe.typecomponent.TriState;

/**
 * Strategy which delegates {@link CheckBoxTreeNode} to 
 * {@link InteriorPanelTreeNode}.
 */
public class ActivationStateCheckboxStrategy implements CheckBoxTreeNode {

	/**
	 * The node the strategy delegates to.
	 */
	private final InteriorPanelTreeNode node;

	/**
	 * Create an instance that delegates to 
	 * {@link InteriorPanelTreeNode}.
	 * <br> Pre: node != null
	 * <br> Post: none
	 * @param node the node to delegate to.
	 */
	ActivationStateCheckboxStrategy(InteriorPanelTreeNode node) {
		// The strategy keeps no state of its own; every call reads or changes the node's state.
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.CheckBoxTreeNode#shouldShowCheckBoxInTree()
	 */
	public boolean shouldShowCheckBoxInTree() {
		// Each method calls the node's super-prefixed variant rather than the plain interface
		// method of the same name.
		return node.superShouldShowCheckBoxInTree();
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.CheckBoxTreeNode#getState()
	 */
	public TriState getState() {
		return node.superGetState();
	}


	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.CheckBoxTreeNode#setState(net.talvomex.cpe.typecomponent.TriState)
	 */
	public void setState(TriState state) {
		// A null node is not checked here, so it surfaces as a NullPointerException on the first
		// call.
		node.superSetState(state);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.CheckBoxTreeNode#advanceState()
	 */
	public void advanceState() {
		node.superAdvanceState();
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.CheckBoxTreeNode#setStateOfChildren(net.talvomex.cpe.typecomponent.TriState)
	 */
	public void setStateOfChildren(TriState state) {
		node.superSetStateOfChildren(state);
	}
}
