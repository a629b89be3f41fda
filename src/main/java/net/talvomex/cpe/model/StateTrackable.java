package net.talvomex.cpe.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.view.StateObject;
import net.talvomex.cpe.view.StateTracker;

/**
 * Base for elements whose states live in a StateTracker. Posting, clearing and queries all go to
 * the tracker returned by getStateTracker, with this object as the subject.
 */
public abstract class StateTrackable {

	//  abstract methods to be implemented by derived classes 

	public abstract String getFullyQualifiedName();
	public abstract StateTracker getStateTracker() ;
	public abstract List getStateParents();

	/**
	 *  By default StateTrackable do not contribute runtime handlers
	 *  A derived class can register its dynamic state handlers into the tracker if needed
	 */
	public void updateStateHandlers(StateTracker stateTracker) {
	}

	/**
	 *  By default trackables are not suppressed
	 */
	public boolean isSuppressed() {
		return false;
	}

	/**
	 * A trackable is its own original unless a subclass says otherwise.
	 */
	public StateTrackable getOriginalTrackable() {
		return this;
	}

	/**
	 * For example:
	 * Given "foo.bar", "foo.bar#" and "foo.bar.N" then get three TRUEs
	 * Given "foo.barfoo", no TRUEs  
	 */
	public boolean isAncestorOf(StateTrackable potentialChild) {
		// A prefix match alone is not enough: the remainder must be empty or start with "." or
		// "#". For example, "foo.bar" against "foo.barfoo" leaves "foo", so the result is false. A
		// name counts as its own ancestor.
		if (potentialChild.getFullyQualifiedName().startsWith(getFullyQualifiedName())) {
			return potentialChild.getFullyQualifiedName().length() == getFullyQualifiedName().length() ||  
				potentialChild.getFullyQualifiedName().substring(getFullyQualifiedName().length()).startsWith(".") ||
				potentialChild.getFullyQualifiedName().substring(getFullyQualifiedName().length()).startsWith("#");
		}
		return false;
	}

	public void postState(String state, String message) {
		getStateTracker().postState(new StateObject(state, message, this));
	}


	public void clearState(String state) {
		getStateTracker().clearState(new StateObject(state, this));
	}

	public boolean isInState(String state) {
		return getStateTracker().isInState(state, this);
	}

	public boolean isMixed() {
		// True when any of "mixed", "added" or "removed" is a key of the collected states.
		Set stateSet = getCollectedStates().keySet();
		return stateSet.contains("mixed") || stateSet.contains("added") || stateSet.contains("removed");
	}

	public boolean hasErrors() {
		// Only the "error" state counts.
		return isInState("error");  
	}

	public Map getLocalStates() {
		return getStateTracker().getLocalStates(this);
	}

	public Map getCollectedStates() {
		return getStateTracker().getCollectedStates(this);
	}

}
