/*
 * Placeholder support document store. Loading fails with a checked IOException, while loadCpePanel
 * and save throw an unchecked UnsupportedOperationException that a caller catching only
 * IOException will not stop. The external policy hooks do nothing, and dirtiness propagation is
 * reported as on.
 */
package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;

import net.talvomex.cpe.schema.ResourceLoadingException;

public class NullSupportDocumentDataStore implements SupportDocumentDataStore {

	public InputStream load(String relativePath, Object[] arguments) throws IOException {
		throw new IOException("I18n: No one set the SupportDocumentDataStore!!");
	}

	public CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext context,
			CpePanelProgressTracker tracker, StartupParameters parms)
			throws IOException, ResourceLoadingException {
		throw new UnsupportedOperationException("loadCpePanel is not supported by NullSupportDocumentDataStore."); 
	}

	public void save(String relativePath, Object[] arguments, byte[] contents) throws IOException {
		throw new UnsupportedOperationException("Saving is not supported by this data store.");
	}

	public void saveExternalPolicies() {}

	public void disposeExternalPolicies() {}
	
	public boolean shouldPropagateExternalDocumentDirtiness() {
		return true;
	}
}
