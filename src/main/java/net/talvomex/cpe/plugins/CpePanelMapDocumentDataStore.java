/*
 * Hands out panels from a prefilled map keyed by policy descriptor, and keeps a reference to the
 * test passed in at construction.
 */
package net.talvomex.cpe.plugins;

import java.io.IOException;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.functionaltest.MockFileSupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;

final class CpePanelMapDocumentDataStore extends MockFileSupportDocumentDataStore
{
	final ExternalLacAndLinkSimpleTypeTest test;

	CpePanelMapDocumentDataStore(ExternalLacAndLinkSimpleTypeTest test)
	{
		this.test = test;
	}

	/**
	 * The panel is found by descriptor alone; the plugin context, progress tracker and startup
	 * parameters are ignored, so no progress is reported.
	 */
	public CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext pluginContext, CpePanelProgressTracker progressTracker, StartupParameters startupParamaters) throws IOException, ResourceLoadingException
	{
		// The cast throws ClassCastException if the value stored for this descriptor is not a
		// CpePanel.
		return (CpePanel)cpePanelMap.get(descriptor);
	}
}
