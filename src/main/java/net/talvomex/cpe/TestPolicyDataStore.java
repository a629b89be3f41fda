/*
 * Test data store that returns the stream it was built with, names every policy "test" and hands
 * saving to the supplied listener. It has no URL and no save-as, and a test can switch the
 * read-only answer with setReadOnly.
 */
package net.talvomex.cpe;

import java.io.InputStream;
import java.net.URL;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * provide a test stream data store to parse, set and save across our classes
 * for pass and fail tests
 * 
 */
public class TestPolicyDataStore extends PolicyDataStore {
    
    private InputStream policyStream;
    private PolicySaveListener saveListener;
    /**
     * Starts as false, so the store reports itself writable until setReadOnly(true) is called.
     */
    private boolean readOnly;
    
    public TestPolicyDataStore(InputStream policyStream, PolicySaveListener listener) {
        this.policyStream = policyStream;
        this.saveListener = listener;
    }

    public InputStream getPolicyStream() throws ResourceLoadingException {
        return policyStream;
    }

    public URL getPolicyUrl() throws ResourceLoadingException {
        return null;
    }

    public boolean supportsSaveAs() {
        return false;
    }

    /**
     * Mirrors supportsSaveAs, so it stays false for as long as save-as is unsupported.
     */
    public boolean setNewPolicyFromSaveAs() {
        return supportsSaveAs();
        
    }

    public boolean shouldForceSaveAs() {
        return false;
    }

    /**
     * The result is whatever the listener reports; this store keeps no saved or dirty state of its
     * own.
     */
    public boolean savePolicy(Policy policy) {
        return saveListener.savePolicy(policy);
        
    }

    public String getPolicyName() {
        return "test";
    }

    /**
     * @see net.talvomex.cpe.PolicyDataStore#isPolicyReadOnly()
     */
    public boolean isPolicyReadOnly() {
        return readOnly;
    }
    
    public void setReadOnly(boolean b) {
        readOnly = b;
    }

}
