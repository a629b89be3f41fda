/*
 * Callbacks for policy DOM changes: itemChanged reports a change, and each aboutTo method gets the
 * child concerned and may throw PolicyDomVetoException.
 */
package net.talvomex.cpe.api.dom;

import java.util.List;

public interface PolicyDomListener {

	public void itemChanged();
	
    public void aboutToAdd(PolicyDomElement child) throws PolicyDomVetoException;
    public void aboutToRemove(PolicyDomElement child) throws PolicyDomVetoException;
    public void aboutToEdit(PolicyDomElement child, List relativeChildXPaths, int[] editModes) throws PolicyDomVetoException;
}
