package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * At the lowest level this class encapsulates a policy document.  Depending on 
 * the subclass, that might be a local file, or a file on the server.  It might
 * also be a resource loaded as a stream.
 */
public abstract class PolicyDataStore implements PolicySaveListener {
    /**
     * Cached parse result. It is null until the first getPolicyDocument call and again after
     * disposePolicyDocument.
     */
    private Document policyDocument;
    
    public static final String XML_UTF8_HEADER = "<?xml version='1.0' encoding='UTF-8'?>";
    
    /**
     * URL for the policy.  May not apply to those PolicyDataStores loaded from a stream.
     * @return the URL for the policy document
     * @throws ResourceLoadingException
     */
    public abstract URL getPolicyUrl() throws ResourceLoadingException;
    
    
    /**
     * For error handling, warnings, and general UI presentation.  Likely to be the most honorific readable name of the policy document.
     * @return
     */
    public abstract String getPolicyName(); 
    
    /**
     * Indicates whether save operations are guaranteed to fail.  For example, 
     * if the PolicyDataStore was loaded from a read-only resource.  
     * @return
     */
    public abstract boolean isPolicyReadOnly();

    /**
     * Indicates whether some variant of a SaveAs operation can make sense.  In some cases, for example where
     * the policy is read-only, SaveAs should not be presented.
     * @return
     */
    public abstract boolean supportsSaveAs();	
   
    /**
     * Causes the PolicyDataStore to locate and otherwise reinitialize relative to a new policy
     * document.  
     * @return
     */
    public abstract boolean setNewPolicyFromSaveAs();
    
    
    /**
     * Indicates whether a Save should result in a SaveAs state.  This might be the case, for example,
     * where the same stream is available, but contains policy data for a different version of the schema.
     * 
     * When appropriate, it might also be possible to return immediately to the Save state by using the
     * SaveAs machinery.  Similarly, when saveAs is not supported, this method should return false.
     * 
     * @return
     */
    public abstract boolean shouldForceSaveAs();
    
    /**
     * Retrieves the policy document as an InputStream.  This could be a new document as well as useful
     * representation of a local file.
     * @return
     * @throws ResourceLoadingException
     */
    public abstract InputStream getPolicyStream() throws ResourceLoadingException;
    
    /**
     * Access the JDOM Document representing the policy.  In the event that an error occurs while parsing the InputStream
     * provided by getPolicyStream, a wrapping ResourceLoadingException is thrown.  Caching support is also provided so 
     * that subsequent calls of getPolicyDocument will return no new exceptions as long as the getPolicyStream call
     * does not return a new stream.
     * 
     * @return the JDOM Document representing the policy
     * @throws ResourceLoadingException
     */
    public Document getPolicyDocument() throws ResourceLoadingException
    {
        // The stream is read and parsed only once, and later calls return the cache. After a
        // failure the field stays null, so the next call tries again.
        if (null == this.policyDocument)
        {
            try
            {
                // Read and parse failures are both wrapped under the same message key, with the
                // cause's message kept as detail.
                this.policyDocument = XmlUtil.parse(getPolicyStream());
            }
            catch (JDOMException e)
            {
               throw new ResourceLoadingException(I18n.getEx("BadPolicy.CouldNotParse"), 
                                                  e.getMessage());
            }
            catch (IOException e)
            {
                throw new ResourceLoadingException(I18n.getEx("BadPolicy.CouldNotParse"), 
                                                   e.getMessage());
            }
        }
        
        return this.policyDocument;
    }
    
    /**
     * Dispose of the cached policy document as allowed by the Garbage Collector, allowing the
     * memory to be realized after processing on the document has been finished.
     */
    public void disposePolicyDocument() {
        // The next getPolicyDocument call reads and parses getPolicyStream again.
        this.policyDocument = null;
    }
    
    /**
     * Subclasses can override this to change the prolog written before the policy text.
     */
    protected String getHeader() {
        return XML_UTF8_HEADER;
    }
    
    /**
     * The header goes first with no separator, so policyString must not carry its own XML
     * declaration. The writer should encode as UTF-8 to match the declared encoding. It is neither
     * flushed nor closed here; the caller owns it.
     */
    protected void writePolicyWithHeader(String policyString, OutputStreamWriter streamWriter) throws IOException {
        String header = getHeader();
        streamWriter.write(header, 0, header.length());
        streamWriter.write(policyString, 0, policyString.length());        
    }
    
    
    /**
     * This is called when a save is requested, but the document should be stripped of vendor extensions.  Most PolicyDataStore implementations
     * will simply write the policy as normal -- typically this method should be overridden when the policy data store is quasi-remote and calls back to
     * a trusted dataservice in order to save the policy server-side.  An additional parameter argues for an alternate head of file, etc.
     * @param policy the policy that should be saved
     */
    public boolean saveCensoredPolicy(Policy policy) {
        // The default ignores censoring and performs an ordinary save.
        return savePolicy(policy);
    }
    
    /**
     * For those policy data stores that require a "print" method. This is the same as saveCensoredPolicy already
     * provided above. This is added as a convenience so PolicyDataStores don't have to go over the code and refactor
     * portions when saveCensoredPolicy is used for other purposes such and printing.
     * @param policy
     * @return
     */
    public boolean savePrintingXmlPolicy(Policy policy) {
        return savePolicy(policy);
    }
    
    /**
     * The default is false. Stores that send every document in one post return true.
     */
    public boolean isSinglePostSave() {
        return false;
    }
}
