/*
 * Base tree node for a composite element whose checkbox state is rolled up from its children.
 * Children report changes through activationStateChanged into an ActivationStateRollup. Setting a
 * state pushes it down to every child, and advanceState picks the next value from the three-state
 * map.
 */
package net.talvomex.cpe.view;

import java.util.Enumeration;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.typecomponent.ActivationStateChangedEvent;
import net.talvomex.cpe.typecomponent.ActivationStateRollup;
import net.talvomex.cpe.typecomponent.StateMap;
import net.talvomex.cpe.typecomponent.TriState;

public abstract class InteriorTreeNode extends ActivationStateTreeNode
    implements CheckBoxTreeNode, Cloneable, ResourceKeyedTreeNode {
    protected ActivationStateRollup activationStateRollup;

    public InteriorTreeNode(AbstractCompositePolicyElement userObject) {
        super(userObject);

        setUserObject(userObject);
        activationStateRollup = new ActivationStateRollup();
    }

    public Object clone() {
        InteriorTreeNode clone = (InteriorTreeNode)super.clone();

        // Each clone needs its own rollup; a shared one would mix both nodes' child tallies.
        clone.activationStateRollup = new ActivationStateRollup();

        return clone;
    }

    protected void activationStateChanged(ActivationStateChangedEvent ev) {
        // The rollup returns the previous state as it absorbs the event, so the parent receives
        // the old and new rolled-up states of this node.
        notifyParentOfStateChange(activationStateRollup.activationStateChanged(ev), activationStateRollup.getState());
    }

    public void advanceState() {
        setStateOfChildren(findNextState());
    }

    private TriState findNextState() {
        // The next state is a lookup of the current rolled-up state in THREE_STATE_MAP; a state
        // absent from the map yields null.
        return (TriState)StateMap.THREE_STATE_MAP.get(getState());
    }

    public void setState(TriState newValue) {
        setStateOfChildren(newValue);
    }

    public void setStateOfChildren(TriState state) {
        // Suppresses per-child node refreshes while every child is updated, then issues a single
        // nodeChanged at the end.
        setIgnoreNodeChanged(true);

        for (Enumeration children = children(); children.hasMoreElements();) {
            CheckBoxTreeNode child = (CheckBoxTreeNode)children.nextElement();
            child.setState(state);
        }
        setIgnoreNodeChanged(false);

        nodeChanged();
    }

    public TriState getState() {
        return activationStateRollup.getState();
    }

    public boolean shouldShowCheckBoxInTree() {
        // A null rolled-up state hides the checkbox even when checkboxes are allowed.
        return allowedToShowCheckboxInTree() && getState() != null;
    }
}
