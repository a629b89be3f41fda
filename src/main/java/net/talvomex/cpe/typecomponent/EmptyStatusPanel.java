package net.talvomex.cpe.typecomponent;

import java.util.Map;

import net.talvomex.cpe.model.PolicyElement;

/**
 * An empty status panel that won't move the ui around when we don't have enough space
 * but can get a status panel
 */
public class EmptyStatusPanel extends StatusPanel{
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.typecomponent.StatusPanel#createStatusStuff()
	 */
	protected void createStatusStuff() {
		//noop
	}
	
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.typecomponent.StatusPanel#setStates(java.util.Map, net.talvomex.cpe.model.PolicyElement)
	 */
	public void setStates(Map instanceStatusMap, PolicyElement mainPolElement) {
		//noop
	}
	
}
