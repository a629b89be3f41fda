package net.talvomex.cpe.view;

import java.util.Collections;
import java.util.Map;

import net.talvomex.cpe.model.StateTrackable;

/**
 * An <code>StateTracker</code> that performs no functions or saves any state data.
 */
public class NullStateTrackerImpl implements StateTracker {
	/**
	 * Since this stateTracker performs no function, there should only be one instance of it.
	 */
	public static final NullStateTrackerImpl INSTANCE = new NullStateTrackerImpl();
	
	/**
	 * A NullStateTrackerImpl cannot be instantiated directly
	 */
	private NullStateTrackerImpl() {}

	/**
	 * @see net.talvomex.cpe.view.StateTracker#postState(net.talvomex.cpe.view.StateObject)
	 */
	public void postState(StateObject object) {}

	/**
	 * @see net.talvomex.cpe.view.StateTracker#clearState(net.talvomex.cpe.view.StateObject)
	 */
	public boolean clearState(StateObject object) {return false;}

	/**
	 * @see net.talvomex.cpe.view.StateTracker#notifyHandlersOfState(net.talvomex.cpe.model.StateTrackable)
	 */
	public void notifyHandlersOfState(StateTrackable target) {}

	/**
	 * @see net.talvomex.cpe.view.StateTracker#remove(net.talvomex.cpe.model.StateTrackable)
	 */
	public void remove(StateTrackable target) {}

	/**
	 * @see net.talvomex.cpe.view.StateTracker#isInState(java.lang.String, net.talvomex.cpe.model.StateTrackable)
	 */
	public boolean isInState(String stateDescription, StateTrackable target) {
		// Nothing is ever stored. Every query answers false, null or an empty map, and clearState
		// reports that nothing was cleared.
		return false;
	}

	/**
	 * @see net.talvomex.cpe.view.StateTracker#getLocalState(net.talvomex.cpe.model.StateTrackable, java.lang.String)
	 */
	public StateObject getLocalState(StateTrackable target, String stateDescription) {
		// Callers must handle null, because no local state ever exists.
		return null;
	}


	/**
	 * @see net.talvomex.cpe.view.StateTracker#getState(net.talvomex.cpe.model.StateTrackable, java.lang.String)
	 */
	public StateObject getState(StateTrackable target, String stateDescription) {
		return null;
	}

	/**
	 * @see net.talvomex.cpe.view.StateTracker#getLocalStates(net.talvomex.cpe.model.StateTrackable)
	 */
	public Map getLocalStates(StateTrackable target) {
		// Collections.EMPTY_MAP is immutable, so changing the result throws
		// UnsupportedOperationException.
		return Collections.EMPTY_MAP;
	}

	/**
	 * @see net.talvomex.cpe.view.StateTracker#getCollectedStates(net.talvomex.cpe.model.StateTrackable)
	 */
	public Map getCollectedStates(StateTrackable target) {
		return Collections.EMPTY_MAP;
	}
}
