package net.talvomex.cpe.typecomponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StateMap {

    /**
     * The wrappers stop callers from changing the transition tables.
     */
    public static final Map THREE_STATE_MAP = Collections.unmodifiableMap(new ThreeStateMap());

    public static final Map TWO_STATE_MAP = Collections.unmodifiableMap(new TwoStateMap());

    public static final Map TWO_STATE_VALID_MAP = Collections.unmodifiableMap(new TwoStateValidMap());

    private StateMap() {
        // Static class
    }

    /**
     * Map supporting transitions for a three-state states machine.
     * States: enabled, disabled, mixed (neither) and unspecified.
     * Value: next state.
     *
     */
    private static class ThreeStateMap extends HashMap {

        private ThreeStateMap() {
            super(6);
            put(TriState.ENABLED, TriState.UNSPECIFIED);
            put(TriState.UNSPECIFIED, TriState.DISABLED);
            put(TriState.DISABLED, TriState.ENABLED);
            // MIXED is never the target of a transition, so it can only be left, never entered, by
            // advancing.
            put(TriState.MIXED, TriState.DISABLED);

        }

    }

    /**
     * Map used to convert a three-state machine into a two state machine.
     * The keys are the possible state values.
     *
     * The values are the states in which, UNSPECIFIED and MIXED states are converted to
     * DISABLED. ENABLED and DISABLED remain the same.
     *
     */
    private static class TwoStateValidMap extends HashMap {

        private TwoStateValidMap() {
            super(6);
            put(TriState.ENABLED, TriState.ENABLED);
            put(TriState.DISABLED, TriState.DISABLED);
            put(TriState.UNSPECIFIED, TriState.DISABLED);
            put(TriState.MIXED, TriState.DISABLED);
        }

    }

    /**
     * Map supporting transitions for a two-state states machine.
     * States: enabled, disabled.
     * Value: next state.
     */
    private static class TwoStateMap extends HashMap {

        /**
         * Only ENABLED and DISABLED have entries; TwoStateMachine.setState turns other states into
         * DISABLED before storing them.
         */
        public TwoStateMap() {
            super(3);
            put(TriState.ENABLED, TriState.DISABLED);
            put(TriState.DISABLED, TriState.ENABLED);
        }


    }

}
