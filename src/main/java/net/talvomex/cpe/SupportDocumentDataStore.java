package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * This interface provides methods to retrieve the documents that a CPE Panel will use.
 */
public interface SupportDocumentDataStore {

    /**
     * Load a file into an inputstream
     * @param relativePath path to the file relative to the base path
     * @param tokens values used to uniquely identify a file
     * @return an input stream for the file.
     */
    public InputStream load(String relativePath, Object[] tokens) throws IOException;

    /**
     * Save a byte array to a file.
     *
     * @param relativePath The path relative to the base path.
     * @param tokens The list of tokens used to individually identify this file.
     * @param rawBytes the document to serialise.
     * @throws java.io.IOException thrown when IOException encountered.
     */
    public void save(String relativePath, Object[] tokens, byte[] rawBytes) throws IOException;

    /**
     * Load the file into a CpePanel
     * @param descriptor the policy descriptor
     * @param pluginContext the plugin context
     * @param p the progress tracker
     */
    public CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext pluginContext, CpePanelProgressTracker p,
                                 StartupParameters parameters) throws IOException, ResourceLoadingException;

    /**
     * Saves all loaded external policies that are awaiting save.
     */
    public void saveExternalPolicies();
    
    
    /** Clears all cached external policies */
    public void disposeExternalPolicies();

    public boolean shouldPropagateExternalDocumentDirtiness();
}
