package net.talvomex.cpe.view;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.typecomponent.ActivationStateChangedEvent;
import net.talvomex.cpe.typecomponent.TriState;

/**
 * An abstract tree node that can manage an activation state.
 */
public abstract class ActivationStateTreeNode extends StateHandlingTreeNode {

	/**
	 * @param model the element this node displays.
	 */
	public ActivationStateTreeNode(AbstractCompositePolicyElement model) {
		super(model);
	}
	
	/**
	 * Advance the state to the next state in the TriState changed list
	 * and notify the parent of the change.
	 */
	public abstract void advanceState();
	/**
	 * Return the current state in the TriState change list for the 
	 * model.
	 * @return the current state in the TriState change list for the 
	 * model.
	 */
	public abstract TriState getState();

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateHandlingTreeNode#notifyParentOfStateChange(net.talvomex.cpe.typecomponent.TriState, net.talvomex.cpe.typecomponent.TriState)
	 */
	protected void notifyParentOfStateChange(TriState oldState, TriState newState) {
		// Casting a null parent is legal, so this line runs for detached nodes; a non-null parent
		// must be an InteriorTreeNode or the cast throws ClassCastException.
		InteriorTreeNode parent = (InteriorTreeNode)this.getParent();
		if (this.shouldNotifyParentOfState()) {
			parent.activationStateChanged(new ActivationStateChangedEvent(this, oldState, newState));
		}
	}

	/**
	 * Notify the parent, if there is one, of the current state.
	 */
	protected void notifyParentOfCurrentState() {
		InteriorTreeNode parent = (InteriorTreeNode)this.getParent();
		if (this.shouldNotifyParentOfState()) {
			// Old and new state are the same value, so the event reports the current state rather
			// than a transition.
			parent.activationStateChanged(new ActivationStateChangedEvent(this, this.getState(), this.getState()));
		}
	}
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateHandlingTreeNode#shouldNotifyParentOfState()
	 */
	protected boolean shouldNotifyParentOfState() {
		// A node without a parent has nobody to notify, so every notification is skipped until it
		// is attached.
		return this.getParent() != null;
	}

	/**
	 * Set the parent.  If the parent is not <code>null</code>,
	 * then the parent is notified of the current state.
	 * @param newParent
	 */
	public void setParent(MutableTreeNode newParent) {
		// The parent must be set first, because the notification looks up the parent through
		// getParent. Detaching with null notifies no one.
		super.setParent(newParent);
		this.notifyParentOfCurrentState();
	}
}
