/*
 * Holds a policy's namespace, file, navigation string and read-only flag, all set in the
 * constructor and read back through getters.
 */
package net.talvomex.cpe;

public class PolicyMemento {
    String namespace;
    String policyFile;
    String policyNavigation;
    boolean readOnly;
    
    public PolicyMemento(String namespace, String policyFile, String policyNavigation, boolean readOnly) {
        this.namespace = namespace;
        this.policyFile = policyFile;
        this.policyNavigation = policyNavigation;
        this.readOnly = readOnly;
    }
    
    public String getNamespace() {
        return namespace;
    }
    
    public String getPolicyFile() {
        return policyFile;
    }
    
    public String getPolicyNavigation() {
    	// A null navigation is returned as an empty string, so this getter never yields null; the
    	// other getters return their fields unchanged.
    	if (policyNavigation == null) {
    		return "";
    	}
        return policyNavigation;
    }
    
    public boolean getReadOnly() {
        return readOnly;
    }
}
