/*
 * Extends the base state tracker so that each state posted on it is also forwarded, as adapted
 * state, to every dependant list policy element of the proxy element it was built with. Clears are
 * forwarded in the same way. getAllStates flattens the base map's per-key collections into one
 * list.
 */
package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.talvomex.cpe.model.SupportDrivenListPolicyElement;
import net.talvomex.cpe.model.SupportProxyListPolicyElement;

public class SupportProxyStateTrackerImpl extends StateTrackerImpl {
	
    private SupportProxyListPolicyElement proxyLpe;

	public SupportProxyStateTrackerImpl(SupportProxyListPolicyElement proxyLpe) {
		super();
		this.proxyLpe = proxyLpe;
	}

	public void postState(StateObject stateObject) {
		super.postState(stateObject);
		Iterator it = proxyLpe.getDependantLpes().iterator();
		while (it.hasNext()) {
			SupportDrivenListPolicyElement lpe = (SupportDrivenListPolicyElement) it.next();
			lpe.postAdaptedState(stateObject);
		}
	}
	
	public boolean clearState(StateObject stateObject) {
		// Dependants are told to clear only when the base tracker reports a removal, and that
		// result is returned unchanged.
		boolean clearedFlag = super.clearState(stateObject);
		if (clearedFlag) {
			Iterator it = proxyLpe.getDependantLpes().iterator();
			while (it.hasNext()) {
				SupportDrivenListPolicyElement lpe = (SupportDrivenListPolicyElement) it.next();
				lpe.clearAdaptedState(stateObject);
			}
		}
		return clearedFlag;
	}
	
	public Collection getAllStates() {
		Collection states = new ArrayList();
		Iterator it = getStateObjectMap().values().iterator();
		while (it.hasNext()) {
			// Each map value is cast to Collection, so any other value type throws
			// ClassCastException.
			Collection stateCollection = (Collection) it.next();
			states.addAll(stateCollection);
		}
		return states;
	}
	
}
