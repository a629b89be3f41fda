package net.talvomex.cpe;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URLConnection;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * This class extends the writing capabilities of RemotePolicyDataStore to allow for
 * the transfer of a complete segmented XML file as invoked in the case of Joint CPE.
 * 
 *
 */
public class RemoteJointPolicyDataStore extends RemotePolicyDataStore{
    /**
     * Construct a policy data store that reads the policy document from a stream.
     * 
     * @param parentComponent the parent Component for this data store
     * @param startupArgs the startup args
     * @param input the stream from which the policy document is read
     * @throws ResourceLoadingException
     */
    public RemoteJointPolicyDataStore(final Component parentComponent,
                               final StartupParameters startupArgs,
                               final InputStream input) throws ResourceLoadingException
    {
        super(parentComponent,startupArgs,input);
    }
    
    /**
     * Construct a policy data store from the startup args.
     * 
     * @param parentComponent the parent Component for this data store
     * @param startupArgs the startup args
     * @throws ResourceLoadingException
     */
    public RemoteJointPolicyDataStore(final Component parentComponent,
                               final StartupParameters startupArgs) throws ResourceLoadingException
    {
        super(parentComponent,startupArgs);
    }
    
    /**
     * Allows the start of overall transaction of multi-panel work
     * @throws IOException
     */
    public void initOutput() throws IOException
    {
        doInitOutput();
    }
    
    /**
     * For Joint CPE allows the end of overall transaction of multi-panel work
     * invoked from master-panel
     * @throws IOException
     */
    public boolean closeOutput() throws IOException
    {
        // The return code is read before the output is closed. The result is true only for exactly
        // "OK".
        String result = this.getDataStoreCoordinator().getReturnCode();
        doCloseOutput();
        return "OK".equals(result);
    }
    
    /**
     * Writes onto the shared master stream without a per-document response, so this always reports
     * "OK". The real outcome comes from closeOutput.
     */
    protected String writeToServer(Policy policy) throws MalformedURLException, IOException {
        writeOutput(policy);
        return "OK";
    }
    
    
    /**
     * Every joint store writes through the master store's writer and connection, so all documents
     * go out in one post. The master must be a RemotePolicyDataStore.
     */
    protected OutputStreamWriter getStreamWriter() {
        return ((RemotePolicyDataStore)getDataStoreCoordinator().getMasterPolicyDataStore()).streamWriter;
    }
    
    protected URLConnection getUrlConnection() {
        return ((RemotePolicyDataStore)getDataStoreCoordinator().getMasterPolicyDataStore()).urlConnection;
    }
    
    /**
     * Each parameter name carries the document index. Index 0 gives
     * "timestamp0=<ts>&Namespace0=<uri>&schemaVersion0=<v>&content0=". Any other index starts with
     * "&", ending the previous document's content.
     */
    protected String getOutputParameters(Policy policy) {
        // extra index for when using Joint CPE
        String docIndexString = Integer.toString(getDataStoreCoordinator().createDocumentIndex());
        String ampString = "";
        if (!docIndexString.equals("0"))
            ampString = "&";
        
        String result = ampString + "timestamp" + docIndexString + "=" + getTimeStamp() + "&";
        
        // Namespace and version are sent only when no output URL is configured.
        if (startupParameters.getOutputUrl() == null)
        {
            result += "Namespace" + docIndexString + "=" + policy.getNamespace().getURI() + "&";
            result += "schemaVersion" + docIndexString + "=" + policy.getSchemaVersion() + "&";
        }
        
        result += "content" + docIndexString + "=";
        
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isSinglePostSave() {
        return true;
    }
    
    private RemotePolicyDataStoreCoordinator getDataStoreCoordinator() {
        // parent must be an AbstractCpeApplet.
        return ((AbstractCpeApplet)parent).getDataStoreCoordinator();
    }
}
