/*
 * Tree node for a composite policy element that has a controller panel, with its checkbox
 * behaviour delegated to a replaceable strategy object. The node starts with an activation-state
 * strategy. hookupTrackableComponentListener switches to a trackable-component strategy, and
 * registers the node as a listener, when the nav pane exposes a trackable component and checkboxes
 * are allowed. The super* methods expose the inherited InteriorTreeNode behaviour to those
 * strategies.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.typecomponent.ActivationStateChangedEvent;
import net.talvomex.cpe.typecomponent.TriState;

public class InteriorPanelTreeNode extends InteriorTreeNode implements PolicyElementControllerTreeNode,
    TrackableComponentListener {
    private CheckBoxTreeNode checkboxStrategy;

    public InteriorPanelTreeNode(AbstractCompositePolicyElement userObject, PolicyElementController controller) {
        super(userObject);
        // Default strategy until hookupTrackableComponentListener decides otherwise.
        checkboxStrategy = new ActivationStateCheckboxStrategy(this);
        PolicyElementControllerTreeNodeHelper.associatePolicyElementPanel(this, controller);
    }

    public Object clone() {
        InteriorPanelTreeNode clone = (InteriorPanelTreeNode)super.clone();

        // The strategy was built with this node, so a shallow clone would still drive the
        // original. Re-hooking gives the clone its own strategy and its own listener registration.
        clone.hookupTrackableComponentListener();

        PolicyElementControllerTreeNodeHelper.handleClone(this, clone);

        return clone;
    }

    public void add(GuiComponent guiComponent) {
        PolicyElementControllerTreeNodeHelper.add(this, guiComponent);
    }

    public PolicyElementController getAssociatedPolicyElementController() {
        return PolicyElementControllerTreeNodeHelper.getAssociatedPolicyElementPanel(this);
    }

    public String getResourceKey() {
        PolicyElementController controller = getAssociatedPolicyElementController();
        // The primary icon key is the controller's qualified name; getBackupResourceKey supplies
        // the model's icon key as the alternative.
        return controller.getFullyQualifiedNameWithoutUniqueId();
    }

    public String getBackupResourceKey() {
        return getAssociatedPolicyElementController().getModel().getIconKey();
    }

    public boolean shouldShowCheckBoxInTree() {
        return checkboxStrategy.shouldShowCheckBoxInTree();
    }

    public TriState getState() {
        return checkboxStrategy.getState();
    }

    public void setState(TriState newValue) {
        checkboxStrategy.setState(newValue);
    }

    public void advanceState() {
        checkboxStrategy.advanceState();
    }

    public void setStateOfChildren(TriState state) {
        checkboxStrategy.setStateOfChildren(state);
    }

    public void hookupTrackableComponentListener() {
        TrackableComponent trackableComponent =
            PolicyElementControllerTreeNodeHelper.getTrackableComponentForNavPane(this);

        // With no trackable component, or checkboxes disallowed, the node falls back to
        // activation-state behaviour and registers no listener.
        if ((trackableComponent == null) || !allowedToShowCheckboxInTree()) {
            checkboxStrategy = new ActivationStateCheckboxStrategy(this);
        } else {
            trackableComponent.addTrackableComponentListener(this);
            checkboxStrategy = new TrackableComponentCheckboxStrategy(this);

            // Pushes the current state to the parent at once, so the parent's rollup includes this
            // node before any change event arrives.
            notifyParentOfCurrentState();
        }
    }

    public void trackableStateChanged(TrackableStateChangedEvent evt) {
        // Assumes every event delivered here is an ActivationStateChangedEvent; any other subtype
        // would throw ClassCastException.
        ActivationStateChangedEvent ev = (ActivationStateChangedEvent)evt;
        notifyParentOfStateChange(ev.oldState, ev.newState);
        // Repaints this node after the parent has been told of the transition.
        nodeChanged();
    }

    /**
     * These pass-throughs let a strategy reach InteriorTreeNode's implementations, which the
     * overrides above otherwise hide.
     */
    public boolean superShouldShowCheckBoxInTree() {
        return super.shouldShowCheckBoxInTree();
    }

    public TriState superGetState() {
        return super.getState();
    }

    public void superSetState(TriState state) {
        super.setState(state);
    }

    public void superAdvanceState() {
        super.advanceState();
    }

    public void superSetStateOfChildren(TriState state) {
        super.setStateOfChildren(state);
    }

}
