/*
 * Leaf checkbox node with a null user object, whose state lives in a three-state machine starting
 * at UNSPECIFIED. setState reports the transition to the parent, so tests can drive an
 * InteriorTreeNode's rollup.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.typecomponent.StateMachine;
import net.talvomex.cpe.typecomponent.TriState;

/**
 * Facilitates testing.
 */
class MockLeafCheckBoxTreeNode extends ActivationStateTreeNode implements CheckBoxTreeNode {
    private StateMachine stateMachine = new StateMachine.ThreeStateMachine(TriState.UNSPECIFIED);

    public MockLeafCheckBoxTreeNode() {
        super(null);
    }

    public void advanceState() {
        // Advancing changes the state without notifying the parent, unlike setState.
        stateMachine.advance();
    }

    public TriState getState() {
        return stateMachine.getState();
    }

    public void setState(TriState newValue) {
        stateMachine.setState(newValue);
        // Reads the previous state back from the machine after the set, so the parent receives the
        // exact old-to-new transition.
        notifyParentOfStateChange(stateMachine.getPreviousState(), stateMachine.getState());
    }

    public boolean shouldShowCheckBoxInTree() {
        return true;
    }

    public void setStateOfChildren(TriState state) {
    }
}
