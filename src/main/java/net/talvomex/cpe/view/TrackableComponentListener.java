package net.talvomex.cpe.view;

/**
 * TrackableComponentListener is interested in state change events from a trackable component.
 */
public interface TrackableComponentListener
{

    /**
     * trackable component state has changed
     *
     * @param event event
     */
    void trackableStateChanged(TrackableStateChangedEvent event);

}
