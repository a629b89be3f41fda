package net.talvomex.cpe;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.util.ArrayUtil;

import org.apache.log4j.Logger;

/**
 * The parent Support Documents implementation of SupportDocumentDataStore.
 * Each sub-class is responsible for encoding the filenames, it simply provides
 * the means to apply the encoding and get an InputStream from it.
 */
public abstract class URLSupportDocumentDataStore implements SupportDocumentDataStore {

	/** Base URLs under which support documents are looked up, tried in order. */ 
	private URL[] supportDocumentUrls;
	
	/**
	 * Kept so that getNewInstance can rebuild the same URLs on a fresh instance.
	 */
	protected StartupParameters args;
	
	/**
	 * The URL to use for saving the Support Document. If no output URL was
	 * given, the first of the support document URLs is used.
	 */
	protected URL supportDocumentOutputUrl;
	
	/** Map of PolicyDescriptor objects to CpePanel objects. */
	protected Map cpePanelMap = new HashMap();

	/**
	 * Stores the startup parameters and builds the support document input
	 * URLs and the output URL from them.
	 * @param args The StartupParameters object.
	 */
	protected void setSupportDocumentUrls(StartupParameters args) {
		this.args = args;
		// put the URL objects into the supportDocumentUrls array
		String[] supportFiles = args.getSupportFiles().split("\\|");
		// Entries are separated by '|', which split needs escaped because it takes a regex. For
		// example, "a.xml|b.xml" gives two base URLs, tried in that order.
		supportDocumentUrls = new URL[supportFiles.length];
		for (int i = 0; i < supportFiles.length; i++) {
			supportDocumentUrls[i] = createUrl(supportFiles[i]);
		}
		
		// put the support document output URL into the supportDocumentOutputUrl member
		supportDocumentOutputUrl = createUrl(args.getSupportFileOutputUrl());
		// createUrl returns null both when no output URL was set and when it could not be
		// converted. This fallback needs supportDocumentUrls to hold at least one entry.
		if (supportDocumentOutputUrl == null) {
			// There was no support document output URL, so use the first item from the array of input URLs.
			supportDocumentOutputUrl = supportDocumentUrls[0];
		}
	}
	
	/*
	* Take a URL expressed as a String, and create a proper URL object from it.
	* This test will determine if the string is a URL or a filename, and build
	* the URL object accordingly.
	* @return the URL object, or null, if it was not possible to build a URL.
	*/
	protected URL createUrl(String urlAsString) {
		URL newUrl;
		try {
			// try to build a URL from a String
			newUrl = new URL(urlAsString);
		} catch (MalformedURLException e) {
			// it wasn't a proper URL, try to make a URL from a filename
			try {
				// A plain path such as docs/help.xml has no protocol and lands here. File.toURL
				// makes it absolute against the working directory as a file: URL.
				newUrl = new File(urlAsString).toURL();
			} catch (MalformedURLException mue) {
				// tried a string and a filename, and it didn't work, return null
				newUrl = null;				
			} catch (NullPointerException ignored) {
				// argument was null...
				newUrl = null;
			}
		}
		// Null when neither form could be built, so callers must check.
		return newUrl;
	}
	
	/**
	 * Load the file specified by fileIdentifier, and return an input stream
	 * accordingly. The support document data store may choose to interpret the
	 * fileIdentifier parameter in whatever way it sees fit.
	 * @param fileIdentifier A String that identifies which file is to be loaded.
	 * This is not necessarily a filename, as the data store is free to manipulate
	 * and interpret the fileIdentifier as it sees fit.
	 * @param parameterArray An array of parameters to be used when loading the
	 * Support Data Store.
	 * @return An InputStream representing the data loaded from the Support Document.
	 * @throws IOException if there was a problem reading the file.
	 */
	public InputStream load(String fileIdentifier, Object[] parameterArray) throws IOException {
		// parameterArray is not used, and the returned stream is left open for the caller.
		return loadSupportDocument(fileIdentifier).getStream();
	}
	
	/**
	 * Load the Support Document, given the filename specified.
	 * @param filenameToProcess The filename of the Support Document to process.
	 * If this data store can read and write files then the filenameToProcess is
	 * simply the filename. If it can only read then this may be a URL string that
	 * points to a location on the web.  Sub-classes of this data store can
	 * interpret the filenameToProcess as the parameter that indicates which 
	 * SupportDocument to open. Note, however, that this method should return
	 * the complete filename or URL.
	 * @return the Support Document represented by filenameToProcess.
	 * @throws IOException
	 */
	protected SupportDocument loadSupportDocument(String filenameToProcess) throws IOException {
		// Sub-classes can override this to change how filenameToProcess is interpreted before it
		// is looked up under every base URL.
		return (getSupportDocumentObject(filenameToProcess));
	}
	
	/**
	 * Load and return a CpePanel with which the user may edit the 
	 * supporting documents.
	 * @return The CpePanel.
	 * @param policyDesc The policy descriptor for which to load a UI
	 * for the supporting document.
	 * @param ctx The PluginContext.
	 * @param tracker The CpePanelProgressTracker for the CpePanel.
	 * @param parameters The StartupParameters object.
	 * @throws IOException If there was a problem loading references from the policy.
	 * @throws ResourceLoadingException If there was a problem parsing the references file.
	 */
	public CpePanel loadCpePanel(PolicyDescriptor policyDesc, PluginContext ctx, 
		CpePanelProgressTracker tracker, StartupParameters parameters) throws IOException, ResourceLoadingException {
		// There is one panel per policy descriptor. Later calls return the cached panel and ignore
		// tracker and parameters. The map relies on PolicyDescriptor's equals and hashCode.
		CpePanel cpePanel = (CpePanel)cpePanelMap.get(policyDesc);
		if (cpePanel == null) {
			// cpePanel was not in map, so load it
			String filenameToProcess = policyDesc.getFilename();
			// Throws IOException when no base URL yields the document, and nothing is cached then.
			SupportDocument sdo = loadSupportDocument(filenameToProcess);
			// The policy data store reads the policy from the opened stream. The save listener
			// gets the unresolved filename.
			PolicyDataStore policyDataStore = null;
			try {
				policyDataStore = createPolicyDataStore(ctx, sdo.getStream(), filenameToProcess, new PluginPolicySaveListener(ctx, filenameToProcess));
			}
			finally {
				if (policyDataStore == null) {
					closeQuietly(sdo.getStream());
				}
			}
	
			ResourceLoader loader = null;
			// Any failure here, including the reflective one in getNewInstance, becomes a
			// ResourceLoadingException that carries only the message.
			try {
				loader = new ResourceLoader(policyDataStore, 
					ctx.getResouceLoader().getSchemaDataStore(), getNewInstance(ctx), parameters);
			}
			catch (Exception e) {
				closeQuietly(sdo.getStream());
				throw new ResourceLoadingException("SupportDocumentDataStore", e.getMessage());
			}
		
			cpePanel = new CpePanel(loader, tracker);
			// This is the resolved external form, not the relative name passed in.
			cpePanel.setPolicyFilename(sdo.getFullFilename());
			cpePanelMap.put(policyDesc, cpePanel);
		}
		return cpePanel;
	}
	
	/**
	 * Close the given stream, ignoring any error from closing it.
	 */
	private static void closeQuietly(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			// nothing more can be done with a stream that will not close
		}
	}
	
	/**
	 * Create a new instance of ourself. For now, we only inspect the
	 * SupportDocumentDataStore that is in the resource loader.
	 */
	protected URLSupportDocumentDataStore getNewInstance(PluginContext ctx)
	throws InstantiationException, IllegalAccessException {
		// Uses the class of the data store held by the context's resource loader, not this
		// object's class. That class needs an accessible no-argument constructor, or newInstance
		// throws.
		URLSupportDocumentDataStore newInstance = (URLSupportDocumentDataStore)ctx.getResouceLoader().getSupportDocumentDataStore().getClass().newInstance();
		// now that we have a new instance of an URLSupportDocumentDataStore we need to make sure it inherits the supportDocumentUrls
		newInstance.setSupportDocumentUrls(args);
		
		return newInstance;
	}
	
	/**
	 * Returns false if any CPE panel holds a dirty policy that is not valid,
	 * and true otherwise.
	 */
	public boolean validateExternalPolicies() {
		// verify the cpePanelMap, ie: if the policy is dirty, it has to be valid!
		Iterator iter = cpePanelMap.values().iterator();
		// With no panels there is nothing to check, so the result is true.
		while (iter.hasNext()) {
			CpePanel cpePanel = (CpePanel)iter.next();
			// A clean panel passes even if invalid; only unsaved invalid edits give false.
			if (cpePanel.isPolicyDirty() && !cpePanel.isPolicyValid()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Save the policies of all dirty CPE panels.
	 */
	public void saveExternalPolicies() {
		Iterator i = cpePanelMap.values().iterator();
		while (i.hasNext()) {
			CpePanel cpePanel = (CpePanel)i.next();
			// Panels are saved in HashMap iteration order, which is not fixed. Validity is not
			// checked here; see validateExternalPolicies.
			if (cpePanel.isPolicyDirty()) {
				cpePanel.savePolicy();
			}
		}
	}
	
	/**
	 * Release all resources held by this data store that are associated with
	 * the external policies.
	 */
	public void disposeExternalPolicies() {
		// Leaves cpePanelMap empty, so a later loadCpePanel builds fresh panels.
		doDisposeExternalPolicies(cpePanelMap);
	}

	/**
	 * Dispose the CpePanel objects.
	 * @param cpePanelMap - A map of CpePanel objects to dispose.
	 */
	protected void doDisposeExternalPolicies(Map cpePanelMap) {
		Iterator iter = cpePanelMap.values().iterator();
		while (iter.hasNext()) {
			CpePanel cpePanel = (CpePanel)iter.next();
			// Removing through the iterator avoids ConcurrentModificationException. The entry is
			// gone before dispose runs, even if dispose throws.
			iter.remove();
			cpePanel.dispose();
		}
	}
	
	/**
	 * Get the InputStream for the specified URL or filename.
	 * @param filenameToProcess The URL or filename of the Support Document to process.
	 * @return the InputStream representing the URL/filename.
	 * @throws IOException if the document could not be opened from any of the URLs.
	 */
	protected InputStream getSupportDocument(String filenameToProcess) throws IOException {
		return getSupportDocumentObject(filenameToProcess).getStream();
	}
	
	/*
	 * Get the SupportDocument object for the specified URL or filename.
	 * @param filenameToProcess The URL or filename of the Support Document to process.
	 * @return the SupportDocument object.
	 * @throws IOException if there was a problem reading the file/URL.
	 */
	private SupportDocument getSupportDocumentObject(String filenameToProcess) throws IOException {
		InputStream in = null;
		Logger logger = Logger.getLogger("net.talvomex.cpe");
		// A null array skips the loop and ends in the IOException below. Resolution follows
		// java.net.URL rules: base file:/opt/docs/ with a/b.xml gives file:/opt/docs/a/b.xml, base
		// file:/opt/docs gives file:/opt/a/b.xml, and an absolute filenameToProcess ignores the
		// base.
		for (int i = 0; supportDocumentUrls != null && i < supportDocumentUrls.length; i++) {
			// resolve the document against this base URL
			URL url = new URL(supportDocumentUrls[i], filenameToProcess);

			// A MalformedURLException from resolving is thrown before this try, so it ends the
			// search instead of moving to the next base.
			try {
				in = url.openStream();
				// Reassigned only after the stream opened, so the failure message below still
				// shows the name as passed in.
				filenameToProcess = url.toExternalForm();
				logger.info("Successfully found support document URL: " + filenameToProcess);
				// The first base that opens wins. The stream is returned open and nothing here
				// closes it.
				return new SupportDocument(in, filenameToProcess);
			} catch (IOException e) {
				// continue, we want to try the rest of the URLs before giving up
			}
		}
		// We've tried all the URLs and we couldn't open the file, 
		// so we'll throw an IO Exception.
		throw new IOException(I18n.getEx("UI.PluginSupport.CouldNotLoadSupportFile", 
			filenameToProcess) );
	}
	
	/**
	 * Determine if any of the external documents were changed, but not saved.
	 * It is necessary to have this information in order that we can issue the
	 * proper precautionary prompts for the user before he leaves the plugin.
	 * @return true if an external document is open in an editor, and is dirty,
	 * ie: changed, but not committed to its data source, and false otherwise.
	 */
	public boolean areExternalDocumentsDirty() {
		// Stops at the first dirty panel; an empty map gives false.
		Iterator i = cpePanelMap.values().iterator();
		while (i.hasNext()) {
			CpePanel cpePanel = (CpePanel)i.next();
			if (cpePanel.isPolicyDirty()) {
				// This panel has unsaved changes
				return true;
			}
		}
		// We didn't find anything dirty
		return false;
	}

	/**
	 * Builds a store of the same kind as the context's policy store, reading from inputStream. Any
	 * other store kind gives null.
	 */
	protected PolicyDataStore createPolicyDataStore(PluginContext ctx, InputStream inputStream, String fullFilename, PluginPolicySaveListener savelistener) throws ResourceLoadingException
	{
		PolicyDataStore policyDataStore = ctx.getResouceLoader().getPolicyDataStore();
		
		PolicyDataStore newPds = null;
		if (policyDataStore instanceof RemotePolicyDataStore) {
			Component parent = ((RemotePolicyDataStore)ctx.getResouceLoader().getPolicyDataStore()).getParent();
			StartupParameters startupParameters = ((RemotePolicyDataStore)ctx.getResouceLoader().getPolicyDataStore()).getStartupParameters();
			// Checked inside the Remote branch, so a RemoteJointPolicyDataStore is only matched
			// when it is also a RemotePolicyDataStore.
			if (policyDataStore instanceof RemoteJointPolicyDataStore) {
				newPds = new RemoteJointPolicyDataStore(parent, startupParameters, inputStream);
			}
			else {
				newPds = new RemotePolicyDataStore(parent, startupParameters, inputStream);
			}
			
		}
		else if (policyDataStore instanceof StreamPolicyDataStore
			  || policyDataStore instanceof FilePolicyDataStore) {
			// A file-backed context store also gets a stream store here. Only this branch receives
			// fullFilename and savelistener.
			newPds = new StreamPolicyDataStore(inputStream, fullFilename, savelistener);
		}
		
		return newPds;
	}
	
	/**
	 * Whether changes to this plug-in's support documents make the owning
	 * document dirty as well.
	 */
	public boolean shouldPropagateExternalDocumentDirtiness() {
		// Always true here; sub-classes may override.
		return true;
	}
		
	/**
	 * Override of the default equals() method in order that it
	 * properly compares all relevant attributes of the data store. This is to
	 * ensure that argument parameters are properly propagated through the
	 * system.
	 * @param obj The object to compare to.
	 * @return true if all relevant attributes are equal, and false otherwise.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// An exact class match, so two different sub-classes never compare equal even with the
		// same URLs. args and cpePanelMap are not compared.
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		// object must be URLSupportDocumentDataStore at this point
		URLSupportDocumentDataStore test = (URLSupportDocumentDataStore)obj;
		// now do property-specific tests
		if ( (supportDocumentOutputUrl != null ? 
			  !supportDocumentOutputUrl.equals(test.supportDocumentOutputUrl) : 
			  test.supportDocumentOutputUrl != null) ) {
			return false;
		}
		// Compared element by element in order, so the same URLs in another order differ.
		// URL.equals may resolve host names.
		if (!Arrays.equals(supportDocumentUrls, test.supportDocumentUrls)) {
			return false;
		}
		return true;
	}

	/**
	 * Override of the default hashCode() method to return the same hash code
	 * for two URLSupportDocumentDataStore objects if they are considered equal by the
	 * equals() method.
	 * @return The hash code of this object.
	 */
	public int hashCode() {
		
		// Uses the same two fields as equals, so equal objects get equal hash codes.
		int result = (supportDocumentUrls != null ? ArrayUtil.hashCode(supportDocumentUrls) : 0);
	
		result = 31 * result + (supportDocumentOutputUrl != null ? supportDocumentOutputUrl.hashCode() : 0);
		return result;
	}

	/**
	 * Helper class that consolidates the return from getSupportDocumentObject. This
	 * is necessary in order to return the full file name which is used later, 
	 * as well as the input stream.
	 */
	protected class SupportDocument {
		/**
		 * A non-static inner class, so each instance holds its enclosing data store.
		 */
		private InputStream stream;
		private String fullFilename;
		public SupportDocument(InputStream stream, String fullFilename) {
			this.stream = stream;
			this.fullFilename = fullFilename;
		}
		public InputStream getStream() {
			return this.stream;
		}
		public String getFullFilename() {
			return this.fullFilename;
		}
	}

}
