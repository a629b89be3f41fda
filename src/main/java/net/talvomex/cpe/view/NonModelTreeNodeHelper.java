package net.talvomex.cpe.view;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import net.talvomex.cpe.model.PolicyElement;

/**
 * NonModelTreeNode version of StateDisplayImpl
 */
public class NonModelTreeNodeHelper implements StateDisplay {
	
	/**
	 * Map from Strings describing states to the Set of
	 * PolicyElement that have that state.
	 */
	protected Map policyElementsByState;
	
	/**
	 * Updates the error and mixed states recorded for <code>changedElement</code>.
	 */
	protected void updateStates(Map states, PolicyElement changedElement) {
		// Only the error and mixed states are tracked; other keys in states are ignored.
		processState("error", states, changedElement);
		processState("mixed", states, changedElement);
	}
	
	public StateDisplay getStateDisplay() {
		return this;
	}

	/**
	 * @return The full Map of State-Change Objects (States and the Elements in that state) handled
	 * by this helper.
	 */
	public Map getStates() {
		// Calling the getter first makes sure the map exists before the field is read directly
		// below.
		Map states = new HashMap(getPolicyElementsByState().size());
		Iterator stateIter = policyElementsByState.keySet().iterator();
		while (stateIter.hasNext()) {
			String state = (String)stateIter.next();
			// Each element is wrapped as a StateObject tagged with its state. For example, two
			// elements in error give a Set of two error StateObjects.
			states.put(state, getStateObjects(state, (Set)policyElementsByState.get(state)));
		}

		return states;
	}
	
	/**
	 * Converts a Set of PolicyElement for the state <code>stateName</code> into a Set of
	 * StateObject.
	 * @param stateName the state to associate with each PolicyElement in <code>policyElements</code>.
	 * @param policyElements The Set of PolicyElements that are in state <code>stateName</code>.
	 * @return The Set of StateObjects from <code>policyElements</code>.
	 */
	private Set getStateObjects(String stateName, Set policyElements) {
		Set stateObjects = new HashSet(policyElements.size());
		Iterator peIter = policyElements.iterator();
		while (peIter.hasNext()) {
			PolicyElement pe = (PolicyElement)peIter.next();
			stateObjects.add(new StateObject(stateName, pe));
		}
		return stateObjects;
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateDisplay#getDisplayIcon(boolean)
	 */
	public Icon getDisplayIcon(boolean showSpacer) {
		
		// The combined check must come first, otherwise an element in both states would show only
		// the error icon.
		if (isError() && isMixed())
		{
			return IconManager.mixedErrorIcon; 
		}
		else if(isError())
		{
			return IconManager.errorIcon;
		}
		else if(isMixed())
		{
			return IconManager.mixedIcon;
		}
		else
		{
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateDisplay#isError()
	 */
	public boolean isError() {
		return isInState("error");
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateDisplay#isMixed()
	 */
	public boolean isMixed() {
		return isInState("mixed");
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateDisplay#isInState(java.lang.String)
	 */
	public boolean isInState(String state) {
		// A state is present only while at least one element is in it, because processState
		// removes empty sets.
		return getPolicyElementsByState().containsKey(state);
	}

	/**
	 * Getter for the Map of states to the Set of states Objects that are in that state.
	 * @return the Map of states to the Set of states Objects that are in that state.
	 * Key: The String State value.
	 * Value: A Set of PolicyElements involved with the error, or null, if no PolicyElements have
	 * been associated with this error.
	 */
	private Map getPolicyElementsByState() {
		// Created lazily, so the field stays null until first access. Use this getter rather than
		// the field.
		if (policyElementsByState == null) {
			policyElementsByState = new HashMap();
		}
		return policyElementsByState;
	}
	
	/**
	 * Processes <code>state</code>, assuming that <code>changedElement</code> is in that state if it is 
	 * a key in <code>states</code>.
	 * @param state the state to process.
	 * @param states the Map of <strong>all</strong> current states and their contained StateChangeObjects. 
	 * Keys: The String State value.
	 * Values: The Set of StateChangeObjects that for the state.
	 * @param changedElement the new or currently changed PolicyElement whose associated State may have 
	 * changed.
	 */
	private void processState(String state, Map states, PolicyElement changedElement) {
		Set policyElementsInState = (Set)getPolicyElementsByState().get(state);
		if (states.containsKey(state)) {
			if (policyElementsInState == null) {
				policyElementsInState = new HashSet();
				getPolicyElementsByState().put(state, policyElementsInState);
			}
			// Adding an element that is already in the state changes nothing, because the Set
			// holds it only once.
			policyElementsInState.add(changedElement);
		}
		else if (policyElementsInState != null){
			// Removing an element that is not in the set has no effect.
			policyElementsInState.remove(changedElement);
			if (policyElementsInState.isEmpty()) {
				// Remove the now empty state from the Map.
				getPolicyElementsByState().remove(state);
			}
		}
	}
	
}
