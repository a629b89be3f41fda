package net.talvomex.cpe.typecomponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of the activation state of interested components.
 *
 */
public class ActivationStateRollup {

    /**
     * A map from {@link TriState} states to {@link Set}s of Trackable sources.
     */
    HashMap mapOfStatesToSources = new HashMap(0);


    public ActivationStateRollup() {
        // Every TriState gets an empty set up front, so getSetForState never returns null for a
        // known state.
        for (Iterator i = TriState.getStates(); i.hasNext();) {
            TriState state = (TriState) i.next();
            mapOfStatesToSources.put(state, new HashSet(0));
        }
    }

    /**
     * Records the state change of the event's source.
     *
     * @param e the activation state change event
     * @return the rolled-up state as it was before this change.
     */
    public TriState activationStateChanged(ActivationStateChangedEvent e) {
        // The state is read before the sets change, so the caller can compare the result with
        // getState() afterwards.
        TriState previousState = getState();

        // A null oldState means nothing is removed. A null newState drops the source from every
        // set it was removed from.
        if (null != e.oldState) {
            Set oldSources = getSetForState(e.oldState);
            oldSources.remove(e.source);

        }

        if (null != e.newState) {
            Set newSources = getSetForState(e.newState);
            // HashSet ignores repeats, so reporting the same state twice keeps one entry.
            newSources.add(e.source);
        }

        return previousState;
    }

    private Set getSetForState(TriState s) {

        return (Set) mapOfStatesToSources.get(s);
    }

    /**
     * Gets the resultant activation state based on the states of the sources.
     * If all sources share one state, that state is returned.
     * If sources are in different states, they are {@link TriState#MIXED}.
     * If there are no sources, <code>null</code> is returned.
     */
    public TriState getState() {

        OneOrMixedStateMemento state = new OneOrMixedStateMemento();

        // The loop stops at the first MIXED. Any two non-empty sets give MIXED, so the HashMap's
        // iteration order does not change the result.
        for (
                Iterator entries = mapOfStatesToSources.entrySet().iterator();
                entries.hasNext() && state.state != TriState.MIXED;
                ) {

            Map.Entry entry = (Map.Entry) entries.next();
            getStateFromSources(state, entry);
        }

        return state.state;
    }

    private void getStateFromSources(OneOrMixedStateMemento state, Map.Entry entry) {
        TriState ts = (TriState) entry.getKey();
        Set ss = (Set) entry.getValue();
        if (hasSources(ss)) {
            state.setState(ts);
        }
    }

    private boolean hasSources(Set ss) {
        return !ss.isEmpty();
    }

    /**
     * Holds the single state seen so far, or MIXED once a second state is seen.
     */
    private class OneOrMixedStateMemento {
        public TriState state;

        public void setState(TriState state) {
            // Once any state has been seen, a second non-empty state makes the result MIXED.
            if (this.state != null) {
                this.state = TriState.MIXED;
            } else {
                this.state = state;
            }
        }
    }

}
