package net.talvomex.cpe.typecomponent;

import java.util.Map;
import java.util.Observable;

/**
 * Represents a state machine.
 * 
 */
public class StateMachine extends Observable {

    private TriState currentState;

    private TriState previousState;

    private Map stateMap;

    public StateMachine(TriState initialState, Map nextState) {
        // The initial state is stored as given, with no observer notification, and also serves as
        // the first previous state.
        this.previousState = initialState;
        this.currentState = initialState;
        this.stateMap = nextState;
    }

    public void advance() {
        // The map gives the successor of the current state. Three states cycle ENABLED,
        // UNSPECIFIED, DISABLED, ENABLED; MIXED goes to DISABLED.
        setState((TriState) stateMap.get(currentState));
    }

    public TriState getState() {
        return currentState;
    }

    public TriState getPreviousState() {
        return previousState;
    }

    /**
     * Sets a particular state. Only fires an update if the state changes
     * (no-change updates are suppressed).
     */
    public void setState(TriState state) {
        // TriState has only four shared instances, so identity comparison is enough.
        if (currentState == state) {
            return;
        }
        previousState = currentState;
        currentState = state;
        // Observable sends nothing to observers unless setChanged is called first.
        setChanged();
        notifyObservers();
    }

    /**
     * Returns true if the state is ENABLED or UNSPECIFIED.
     * Currently calls getState internally.
     */
    public boolean isStateEnabled() {
        return (getState() == TriState.ENABLED) || (getState() == TriState.UNSPECIFIED);
    }

    /**
     * State machine with enabled, disabled, and unspecified values.
     * 
     */
    public static class ThreeStateMachine extends StateMachine {

        public ThreeStateMachine(TriState initialState) {
            super(initialState, StateMap.THREE_STATE_MAP);
        }

    }

    /**
     * State machine with enabled and disabled values only. MIXED and
     * UNSPECIFIED are converted to DISABLED.
     * 
     */
    public static class TwoStateMachine extends StateMachine {

        public TwoStateMachine(TriState initialState) {
            super((TriState) StateMap.TWO_STATE_VALID_MAP.get(initialState), StateMap.TWO_STATE_MAP);
        }

        public void setState(TriState target) {
            //as properties entries may be UNSPECIFIED or MIXED, treat these as DISABLED.
            super.setState(convertToGoodState(target));
        }

        public TriState convertToGoodState(TriState target) {
            // Every TriState has an entry, so only ENABLED or DISABLED is ever passed to the base
            // setState.
            return (TriState) StateMap.TWO_STATE_VALID_MAP.get(target);
        }

    }

}
