/*
 * Runs the full syncModelAndGui on each ActionEvent it receives, so every action fired by a
 * component it is registered on commits, validates and redisplays the value.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talvomex.cpe.model.TypeInstance;

public class ValidationListenerActionImpl extends ValidationListener implements
		ActionListener {

	public ValidationListenerActionImpl(TypeComponent observedComponent,
			TypeInstance validatingInstance) {
		super(observedComponent, validatingInstance);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		syncModelAndGui();	
	}

}
