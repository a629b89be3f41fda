/*
 * Test data store that hands out CpePanel objects already placed in the inherited cpePanelMap
 * instead of loading them, looking each one up by its PolicyDescriptor.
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

/**
 * DataStore for managing my tests.
 *
 */
final class ExternalLacAndLinkSimpleTypeTestDataStore extends MockFileSupportDocumentDataStore {

    private final ExternalLacAndLinkSimpleTypeTest test;

    ExternalLacAndLinkSimpleTypeTestDataStore(final ExternalLacAndLinkSimpleTypeTest test) {
        this.test = test;
    }

    /**
     * Implementation which simply extracts loaded mock panels from a map.
     */
    public CpePanel loadCpePanel(final PolicyDescriptor pd, final PluginContext context,
                                 final CpePanelProgressTracker cpePanelProgressTracker,
                                 final StartupParameters startupParameters) throws IOException, ResourceLoadingException {
        // The lookup uses the descriptor alone. The context, progress tracker and startup
        // parameters play no part, so a panel must be put into the map before it can be loaded.
        return (CpePanel) cpePanelMap.get(pd);
    }

}
