/*
 * Names the tracked states and declares how state objects are posted, cleared and looked up for
 * trackables, with handlers notified per trackable.
 */
package net.talvomex.cpe.view;

import java.util.Map;

import net.talvomex.cpe.model.StateTrackable;

/**
 * state strings should be associated with an image
 */
public interface StateTracker {
    /**
     * These names are the keys of the state maps that StateDisplayImpl checks with containsKey to
     * choose its icons.
     */
    public static final String MIXED = "mixed";
    public static final String ERROR = "error";
    public static final String ADDED = "added";
    public static final String REMOVED = "removed";
    
    public void postState(StateObject stateObject);
    public boolean clearState(StateObject stateObject);
    public void notifyHandlersOfState(StateTrackable stateTrackable);
    public void remove(StateTrackable stateTrackable);
    public boolean isInState(String state, StateTrackable stateTrackable);
    
    public StateObject getLocalState(StateTrackable stateTrackable, String state);
    public StateObject getState(StateTrackable stateTrackable, String state);
    
    public Map getLocalStates(StateTrackable stateTrackable);
    public Map getCollectedStates(StateTrackable stateTrackable);
}
