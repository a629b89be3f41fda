/*
 * Policy data store for tests that serves the stream and URL given at construction. It reports
 * save-as as supported and the policy as writable, never forces save-as, accepts every save-as
 * request, and returns false from savePolicy without writing anything.
 */
package net.talvomex.cpe;

import java.io.InputStream;
import java.net.URL;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

class MockPolicyDataStore extends PolicyDataStore {
	
	private InputStream policyStream;
	private URL policyUrl;

	public MockPolicyDataStore(InputStream policyStream, URL policyUrl) {
		this.policyStream = policyStream;
		this.policyUrl = policyUrl;
	}

	public InputStream getPolicyStream() throws ResourceLoadingException {
		return policyStream;
	}
	

	public URL getPolicyUrl() throws ResourceLoadingException {
		return policyUrl;
	}

	public boolean supportsSaveAs() {
		return true;
	}

	public boolean savePolicy(Policy policy) {
		return false;
	}
	
	public String getPolicyName() {
		return null;
	}

	public boolean isPolicyReadOnly() {
		return false;
	}

	public boolean setNewPolicyFromSaveAs() {
		return supportsSaveAs();
	}

	public boolean shouldForceSaveAs() {
		return false;
	}


}
