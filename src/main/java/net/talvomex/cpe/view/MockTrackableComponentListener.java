/*
 * Test listener that keeps the last event it receives, cast to ActivationStateChangedEvent, so
 * assertions can read it.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.typecomponent.ActivationStateChangedEvent;

class MockTrackableComponentListener implements TrackableComponentListener {

    public ActivationStateChangedEvent lastEvent;

    public MockTrackableComponentListener() {
        super();
    }

    public void trackableStateChanged(TrackableStateChangedEvent event) {
        lastEvent = (ActivationStateChangedEvent)event;
    }

}
