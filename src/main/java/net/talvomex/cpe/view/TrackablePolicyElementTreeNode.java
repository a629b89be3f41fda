/*
 * A policy-tree node for a composite policy element. It delegates its tri-state checkbox behaviour
 * to a TrackableComponentCheckboxStrategy and listens to the trackable component that its
 * associated controller shows in the navigation pane. PolicyElementControllerTreeNodeHelper keeps
 * the controller association, and the controller supplies the resource keys used to look up the
 * node icon. When the component reports a change, the node passes the old and new states to its
 * parent and marks itself changed. The listener link exists only after
 * hookupTrackableComponentListener is called; clone calls it for the copy.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.typecomponent.ActivationStateChangedEvent;
import net.talvomex.cpe.typecomponent.TriState;

/**
 * TrackablePolicyElementTreeNode is an ActivationStateTreeNode that represents a policy element in a policy tree.
 */
public class TrackablePolicyElementTreeNode extends ActivationStateTreeNode implements PolicyElementControllerTreeNode,
                                                                                       TrackableComponentListener,
                                                                                       CheckBoxTreeNode,
                                                                                       Cloneable,
                                                                                       ResourceKeyedTreeNode
{
    /**
     * The strategy holds a reference back to its own node, so each node, clones included, needs
     * its own strategy.
     */
    private CheckBoxTreeNode checkboxStrategy;

    public TrackablePolicyElementTreeNode(AbstractCompositePolicyElement node, PolicyElementController associatedPolicyElementController)
    {
        super(node);
        checkboxStrategy = new TrackableComponentCheckboxStrategy(this);
        // Hook up the model
        PolicyElementControllerTreeNodeHelper.associatePolicyElementPanel(this, associatedPolicyElementController);
    }

    public Object clone()
    {
        // super.clone copies fields shallowly, so the copied strategy would still point at the
        // original node until it is replaced below.
        TrackablePolicyElementTreeNode clone = (TrackablePolicyElementTreeNode)super.clone();
        clone.checkboxStrategy = new TrackableComponentCheckboxStrategy(clone);
        // Registers the clone with its own trackable component and reports that component's state
        // to the clone's parent.
        clone.hookupTrackableComponentListener();
        // Hook up the model
        PolicyElementControllerTreeNodeHelper.handleClone(this, clone);

        return clone;
    }

    public boolean shouldRenderCount()
    {
        // No child count is added to this node's label in the tree.
        return false;
    }

    /**
     * How many "empty shells" are at this level?
     *
     * @return 1 (always 1, I am the empty shell)
     */
    protected int countCountableChildren()
    {
        return 1;
    }

    /**
     * Need to hook up with the TrackableComponent shown in the navigation pane (i.e. checkBox) so it can tell me
     * when it's state is changed.
     */
    public void hookupTrackableComponentListener()
    {
        // If the controller has no trackable component in the navigation pane, the node is never
        // registered and never reports state.
        TrackableComponent trackableComponent = PolicyElementControllerTreeNodeHelper.getTrackableComponentForNavPane(this);
        if (trackableComponent != null)
        {
            trackableComponent.addTrackableComponentListener(this);
            // The current state is sent straight away, so the parent reflects this node without
            // waiting for a change.
            notifyParentOfCurrentState();
        }
    }

    public void trackableStateChanged(TrackableStateChangedEvent event)
    {
        // Events are cast to ActivationStateChangedEvent; any other event type would throw
        // ClassCastException here.
        ActivationStateChangedEvent stateChangeEvent = (ActivationStateChangedEvent)event;
        notifyParentOfStateChange(stateChangeEvent.oldState, stateChangeEvent.newState);
        nodeChanged();
    }

    protected boolean shouldNotifyParentOfState()
    {
        // Nodes whose checkbox is hidden are left out of the parent's state tracking.
        return (super.shouldNotifyParentOfState() && shouldShowCheckBoxInTree());
    }

    public boolean shouldShowCheckBoxInTree()
    {
        return checkboxStrategy.shouldShowCheckBoxInTree();
    }

    public TriState getState()
    {
        return checkboxStrategy.getState();
    }

    public void setState(TriState state)
    {
        checkboxStrategy.setState(state);
    }

    public void advanceState()
    {
        checkboxStrategy.advanceState();
    }

    public void setStateOfChildren(TriState state)
    {
        checkboxStrategy.setStateOfChildren(state);
    }

    public void add(GuiComponent child)
    {
        PolicyElementControllerTreeNodeHelper.add(this, child);
    }

    public PolicyElementController getAssociatedPolicyElementController()
    {
        return PolicyElementControllerTreeNodeHelper.getAssociatedPolicyElementPanel(this);
    }

    public String getResourceKey()
    {
        // Primary icon key; the tree renderer falls back to the backup key only when no icon URL
        // exists for this one.
        return getAssociatedPolicyElementController().getFullyQualifiedNameWithoutUniqueId();
    }

    public String getBackupResourceKey()
    {
        return getAssociatedPolicyElementController().getModel().getIconKey();
    }
}
