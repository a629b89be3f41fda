package net.talvomex.cpe.view;

import net.talvomex.cpe.typecomponent.TriState;

/**
 * Tree node with a tri-state checkbox; advanceState moves to the next state, and
 * setStateOfChildren pushes one state down to the children.
 */
public interface CheckBoxTreeNode {

    /**
     * Whether the node should show the checkbox in the tree or not.
     * 
     * @return boolean
     */
    public boolean shouldShowCheckBoxInTree();

    /**
     * How the command is drawn in the tree.
     * 
     * @return TriState
     */
    public TriState getState();

    /**
     * Sets how the command is drawn in the tree.
     * 
     * @param state
     */
    public void setState(TriState state);

    /**
     * Advances the current state to the next state according to the rules of
     * the various policy elements.
     */
    public void advanceState();

    /**
     * Sets the state of the node's children.
     */
    public void setStateOfChildren(TriState state);

}
