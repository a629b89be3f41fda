/*
 * Carries one component's move from one TriState to another, together with its source. Either
 * state may be null. toString renders it as "source: old --> new".
 */
package net.talvomex.cpe.typecomponent;

import net.talvomex.cpe.view.TrackableStateChangedEvent;

/**
 * Published when a component changes from one activation state to
 * another.
 *
 */
public class ActivationStateChangedEvent extends TrackableStateChangedEvent {

    public final TriState oldState;
    public final TriState newState;
    public final Object source;

    public ActivationStateChangedEvent(Object source, TriState oldState, TriState newState) {
        this.oldState = oldState;
        this.newState = newState;
        this.source = source;
    }

    public String toString() {
        return (source + ": " + oldState + " --> " + newState);
    }
}
