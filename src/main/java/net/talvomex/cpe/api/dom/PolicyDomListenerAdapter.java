/*
 * Implements every PolicyDomListener method with an empty body that throws nothing, so a subclass
 * overrides only the callbacks it needs and the others never veto.
 */
package net.talvomex.cpe.api.dom;

import java.util.List;

public class PolicyDomListenerAdapter implements PolicyDomListener {

	public void itemChanged() {}

	public void aboutToAdd(PolicyDomElement child) throws PolicyDomVetoException {}
	
	public void aboutToRemove(PolicyDomElement child) throws PolicyDomVetoException {}

	public void aboutToEdit(PolicyDomElement child, List relativeChildXPaths, int[] editModes) throws PolicyDomVetoException {}

}
