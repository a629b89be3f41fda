/*
 * Serves one policy from an input stream and a name chosen by the caller, and hands every save to
 * a PolicySaveListener. It reports no URL, is never read-only and offers no save-as, so callers
 * can only read the stream and save through the listener.
 */
package net.talvomex.cpe;

import java.io.InputStream;
import java.net.URL;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

// Policy data store reading from a given stream; saving is delegated to a listener.
public class StreamPolicyDataStore extends PolicyDataStore {

    private InputStream policyStream;
    private String policyName;

    private PolicySaveListener saveListener;

    public StreamPolicyDataStore(InputStream policyStream, String policyName,
                                 PolicySaveListener saveListener) {
        this.policyStream = policyStream;
        this.policyName = policyName;
        this.saveListener = saveListener;
    }

    /**
     * Without a listener, saving goes to a listener whose savePolicy returns false, so every save
     * through this store reports failure.
     */
    public StreamPolicyDataStore(InputStream policyStream, String policyName) {
        this(policyStream, policyName, createNullSaveListener());
    }

    private static PolicySaveListener createNullSaveListener() {
        return new PolicySaveListener() {
                public boolean savePolicy(Policy policy) {
                    return false;
                }
            };
    }

    public String getPolicyName() {
        return policyName;
    }

    public boolean isPolicyReadOnly() {
        return false;
    }

    public URL getPolicyUrl() {
        return null;
    }

    /**
     * Returns the same stream object on each call, and this class never reopens or resets it.
     */
    public InputStream getPolicyStream()
            throws ResourceLoadingException {
        return policyStream;
    }

    public boolean savePolicy(Policy policy) {
        return saveListener.savePolicy(policy);
    }

    public boolean supportsSaveAs() {
        return false;
    }

    public boolean setNewPolicyFromSaveAs() {
        return false;
    }

    public boolean shouldForceSaveAs() {
        return false;
    }

    public String toString() {
        return policyName;
    }
}
