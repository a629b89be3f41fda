/*
 * Save strategy that treats every policy as valid, so it always saves and never shows the
 * invalid-policy dialog.
 */
package net.talvomex.cpe;

public class SaveWithoutValidatePolicyStrategy extends SavePolicyStrategy {
    public SaveWithoutValidatePolicyStrategy(CpePanel jContentPane) {
        super(jContentPane);
    }
    protected boolean validatePolicy() {
        return true; 
    }
}
