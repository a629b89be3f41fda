/*
 * Drives syncing from focus changes and is the listener TypeComponent creates by default: gaining
 * focus marks the instance as unvalidated, and losing it clears that mark and then syncs.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

public class ValidationListenerFocusImpl extends ValidationListener implements
		FocusListener {

	public ValidationListenerFocusImpl(TypeComponent observedComponent,
			TypeInstance validatingInstance) {
		super(observedComponent, validatingInstance);
	}
	
	/**
	 * The tracker is ignored.
	 * 
	 * @param observedComponent
	 * @param validatingInstance
	 * @param tracker
	 */
	public ValidationListenerFocusImpl(TypeComponent observedComponent,
			TypeInstance validatingInstance,
			ErrorTracker tracker) {
		super(observedComponent, validatingInstance, tracker);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent event) {
		validatingInstance.setAsUnvalidatedInstance();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent event) {
		validatingInstance.clearAsUnvalidatedInstance();
		// A temporary loss, such as focus moving to another window, only updates the model and
		// leaves cell editing, the component value and state notifications alone; a permanent loss
		// runs the full sync.
		if (event.isTemporary()) {
			syncModel();
		} else {
			syncModelAndGui();
		}
	}

}
