/*
 * Carries one state name, an optional message and the trackable it was posted for.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.StateTrackable;

public class StateObject {
    private String state;
    private String message;
    private StateTrackable stateTrackable;
    
    public StateObject(String state, String message, StateTrackable stateTrackable) {
        this.state = state;
        this.message = message;
        this.stateTrackable = stateTrackable;
    }
    
    /**
     * Leaves the message null, which makes StateDisplayImpl use its generic tooltip.
     */
    public StateObject(String state, StateTrackable stateTrackable) {
        this(state, null, stateTrackable);
    }

    public String getState() {
        return state;
    }
    
    public String getMessage() {
        return message;
    }
    
    public StateTrackable getStateTrackable() {
        return stateTrackable;
    }
    
    /*
     * Only using state for equality test
     */
    public boolean equals(Object rhs) {
        if (this == rhs) {
            return true;
        }
        if (rhs == null || getClass() != rhs.getClass()) {
            return false;
        }
        StateObject so = (StateObject)rhs;
        // Two error entries with different messages or trackables are equal, so a set or map key
        // keeps only one of them.
        if (!state.equals(so.state)) {
            return false;
        }
        return true;
    }
    
    public int hashCode() {
        return state.hashCode();
    }
    
    /**
     * Copies the state and message onto another trackable, keeping the state that equality depends
     * on unchanged.
     */
    public StateObject cloneForPE(StateTrackable trackable) {
        return new StateObject(state, message, trackable);
    }
    
}
