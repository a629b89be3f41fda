/*
 * Checked exception that carries a message, a flag telling whether the user may override the veto,
 * and, from the three-argument constructor only, the attribute involved.
 */
package net.talvomex.cpe.api.dom;

public class PolicyDomVetoException extends Exception {
	private boolean userMayOverride = false;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private PolicyDomAttribute vetoAttr;
	
	public PolicyDomVetoException(String message, boolean userCanOverride) {
		super(message);
		this.userMayOverride = userCanOverride;
	}
	
	public PolicyDomVetoException(String message, boolean userCanOverride, PolicyDomAttribute vetoAttribute) {
        super(message);
        this.vetoAttr = vetoAttribute;
        this.userMayOverride = userCanOverride;
    }

	public PolicyDomAttribute getVetoAttribute() {
		return this.vetoAttr;
	}
	
	public boolean canUserOverride() {
		return userMayOverride;
	}
}
