package net.talvomex.cpe.view;

/**
 * TrackableStateChangedEvent is an event representing the change in state of a trackable component.
 */
public class TrackableStateChangedEvent
{
}
