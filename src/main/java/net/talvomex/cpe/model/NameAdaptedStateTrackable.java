/*
 * Presents another state-trackable object under a different fully qualified name. The wrapper
 * shares the wrapped object's state tracker and names that object as its only state parent. The
 * name passed in is returned unchanged.
 */
package net.talvomex.cpe.model;

import java.util.Collections;
import java.util.List;

import net.talvomex.cpe.view.StateTracker;

public class NameAdaptedStateTrackable extends StateTrackable {

    private StateTrackable originalTrackable;
    private String fullyQualifiedName;

    public NameAdaptedStateTrackable (StateTrackable originalPolicyElement,
            String fullyQualifiedName) {
        super ();

        originalTrackable = originalPolicyElement;
        this.fullyQualifiedName = fullyQualifiedName;
    }

    public String getFullyQualifiedName () {
        return fullyQualifiedName;
    }

    public List getStateParents () {
        // A one-element list holding the wrapped object.
        return Collections.singletonList (originalTrackable);
    }

    public StateTracker getStateTracker () {
        return originalTrackable.getStateTracker ();
    }

    public StateTrackable getOriginalTrackable () {
        return originalTrackable;
    }

}
