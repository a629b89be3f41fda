package net.talvomex.cpe.view;

import net.talvomex.cpe.typecomponent.TriState;

/**
 * TrackableComponentCheckboxStrategy is a CheckBoxTreeNode with an associated PolicyElementController
 * that implements TriStateTrackableComponent.
 */
public class TrackableComponentCheckboxStrategy implements CheckBoxTreeNode
{
    /**
     * getTrackableComponent casts this node to PolicyElementControllerTreeNode, so the node must
     * implement that interface as well.
     */
    private final CategoryTreeNode node;

    TrackableComponentCheckboxStrategy(CategoryTreeNode node)
    {
        this.node = node;
    }

    /**
     * Is the node allowed to show a checkbox in the tree, and does it have a tri-state trackable component?
     *
     * @return true if the checkbox should be shown in the tree
     */
    public boolean shouldShowCheckBoxInTree()
    {
        // Both conditions are required. A node without a trackable component shows no checkbox,
        // even where the node allows one.
        return node.allowedToShowCheckboxInTree() && null != getTrackableComponent();
    }

    /**
     * Get the tri-state trackable componement
     *
     * @return TriStateTrackableComponent
     */
    private TriStateTrackableComponent getTrackableComponent()
    {
        return PolicyElementControllerTreeNodeHelper.getTrackableComponentForNavPane((PolicyElementControllerTreeNode)node);
    }

    /**
     * Get the tri-state
     *
     * @return TriState
     */
    public TriState getState()
    {
        // Returns null whenever no checkbox is shown. The tree cell renderer checks
        // shouldShowCheckBoxInTree before reading the state.
        if (shouldShowCheckBoxInTree())
        {
            return getTrackableComponent().getState();
        }

        // Don't show the check box
        return null;
    }

    /**
     * Set the tri-state
     *
     * @param state state
     */
    public void setState(TriState state)
    {
        // Setting or advancing the state without a trackable component is silently ignored.
        TriStateTrackableComponent trackableComponent = getTrackableComponent();
        if (null != trackableComponent)
        {
            trackableComponent.setState(state);
        }
    }

    /**
     * advance the tri-state
     */
    public void advanceState()
    {
        TriStateTrackableComponent trackableComponent = getTrackableComponent();
        if (null != trackableComponent)
        {
            trackableComponent.advanceState();
        }
    }

    /**
     * set the state of children
     *
     * @param state state
     */
    public void setStateOfChildren(TriState state)
    {
        // Don't care
    }

}
