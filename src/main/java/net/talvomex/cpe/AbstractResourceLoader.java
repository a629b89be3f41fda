package net.talvomex.cpe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.common.exceptions.RethrownException;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.ImageCache;

/**
 * This abstract class is the base class that loads resources required by the central policy editor.
 */
public abstract class AbstractResourceLoader implements RelativeUrlTranslator {

	/** A file type for native properties files. */
	public static final String PROPERTIES_TYPE = ".properties";

	/** The name of the suffix used to find the help map.  Used as a part of the name of the help map properties file. */
	public static final String HELP_SUFFIX = "_helpmap";
	/** The file type for a native properties file containing the help map. */
	public static final String NON_LOCALIZED_HELP_TYPE = HELP_SUFFIX + PROPERTIES_TYPE;

	/** The name of the suffix used to find the icon map.  Used as a part of the name of the icon map properties file. */
	public static final String ICON_SUFFIX = "_iconmap";
	/** The file type for a native properties file containing the icon map. */
    public static final String NON_LOCALIZED_ICON_TYPE = ICON_SUFFIX + PROPERTIES_TYPE;
	
	/**
	 * The stores are kept exactly as given; no null checks are made.
	 */
	public AbstractResourceLoader(
		PolicyDataStore policyDataStore,
		SchemaDataStore schemaDataStore,
		SupportDocumentDataStore supportDocumentDataStore )
	{
		this.policyDataStore = policyDataStore;
		this.schemaDataStore = schemaDataStore;
		this.supportDocumentDataStore = supportDocumentDataStore;
	}

	public PolicyDataStore getPolicyDataStore() {
		return policyDataStore;
	}
	
	public SchemaDataStore getSchemaDataStore() {
		return schemaDataStore;
	}

	public SupportDocumentDataStore getSupportDocumentDataStore() {
		return supportDocumentDataStore;
	}

	public void setHelpURLGenerator( HelpURLGenerator helpURLGenerator )
	{
		this.helpURLGenerator = helpURLGenerator;
	}
	
	public HelpURLGenerator getHelpURLGenerator()
	{
		return helpURLGenerator;
	}

	/**
     * @return The plugin context, created on first use.
     */
    public PluginContext getPluginContext() {
        // Lazy creation with no synchronization; concurrent first calls could build two contexts.
        if( pluginContext == null ) {
            pluginContext = new PluginContext( this );
        }
        return pluginContext;
    }

    /**
	 * Save the policy and all related support documents
	 * to the starting locations of the policy editor.
	 */
	public boolean savePolicy( Policy policy ) {
		// Save any policies that may have been created.
		
		// If the policy data store save policy performs all the save operations.
		if( getPolicyDataStore().isSinglePostSave() ) {
			// But we should first minimally validate that all external refs have been initialized.
			if( ! validateExternalPolicies() ) {
				// This returns before anything is written, so in single-post mode an invalid
				// external reference blocks the whole save.
				return false;
			}
		}
       
		// External support documents are saved before the main policy, and their outcome does not
		// affect the result. The return value reflects only the main policy save.
		getSupportDocumentDataStore().saveExternalPolicies();

		// Then the main policy.
		return getPolicyDataStore().savePolicy( policy );
	}

	/**
	 * Ask all of the external policy holders if they have valid data.
	 * 
	 * @return True if ALL external policy holders are valid, false if ANY holder is invalid. 
	 */
	public boolean validateExternalPolicies() {
		// The support document store must be a URLSupportDocumentDataStore; any other type throws
		// ClassCastException here.
		return ((URLSupportDocumentDataStore)getSupportDocumentDataStore()).validateExternalPolicies();
	}

	/**
	 * Load a schema document.
	 * 
	 * @param schemaNamespace The namespace for the schema document being loaded, i.e. http://www.oasis-open.org/xacml/2.0/policy
	 * @param schemaDocumentLocation The location of the schema document.
	 * @param initialSchemaState An optional ResourceLoaderMemento that can be updated.
	 * @return The newly loaded schema ResourceLoaderMemento.
	 * @throws ResourceLoadingException If the memento cannot be loaded.
	 */
	abstract public ResourceLoaderMemento loadSchema( String schemaNamespace, String schemaDocumentLocation, ResourceLoaderMemento initialSchemaState ) throws ResourceLoadingException;
	
	/**
	 * Gets the statically configured schemas.
	 * 
	 * @return The array of statically configured schemas.
	 * @throws ResourceLoadingException
	 */
	abstract public ResourceLoaderMemento[] getStartingSchemas() throws ResourceLoadingException;

	/**
     * Gets the statically configured schemas and the list of warnings
     * 
     * @return The array of statically configured schemas.
     * @throws ResourceLoadingException
     */
    public ResourceLoaderMemento[] getStartingSchemasWithWarnings() throws ResourceLoadingException {
        // The base version adds nothing beyond getStartingSchemas. Warnings collected through
        // addWarningMessage are read with getWarningMessages.
        return getStartingSchemas();
    }

	// Start RelativeUrlTranslator interface methods.
    /* (non-Javadoc)
     * @see net.talvomex.cpe.RelativeUrlTranslator#convertRelativeToUrl(java.lang.String)
     */
	abstract public String convertRelativeToUrl( String relativeUrl );

	/**
	 * Prepends the repository path, if applicable, and returns the final URL.
	 */
	abstract public URL prependRepositoryPath(String relativeUrl) throws MalformedURLException;

    /**
     * Prepends the help path, if applicable, and returns the final URL.
     */
    abstract public URL prependPathForHelp(String relativeHelpUrl) throws MalformedURLException;

	/**
     * The central policy editor can run in two different modes either development mode or distribution mode.
     * This function returns true if development mode is on, false if distribution mode is in use.
     * @return True if this is a development mode.
     */
    abstract public boolean isDevMode();

    /**
     * Allows Resource Loaders to disable a configuration.
     * @return should we disable the Config?
     */
    public boolean shouldDisableConfig() {
        // Defaults to false; subclasses override it to disable.
        return false;
    }
    
    /**
     * Allows Resource Loaders to disable saving the policy.
     * @return should we disable saving the policy?
     */
    public boolean isReadOnly() {
        // Defaults to false; subclasses override it to make the policy read only.
        return false;
    }
    
    abstract public String getTabbedNavigationLocation();

    abstract public boolean supportSaveInvalid();

	/**
	 * Get the start up parameters for the application.
	 */
	abstract public StartupParameters getStartupParameters();
	

	/**
	 * Strips the extension from a filename.  For example, <pre>strip("file.xml")</pre> would return "file".
	 * 
	 * @param fileName The filename to strip the extension off of.
	 * @return The filename without the extension.  
	 */
	protected String stripExtension( String fileName ) {
		String fixedFile = fileName;
		int index = fileName.lastIndexOf( "." );
		// Requiring index > 0 keeps a name that only starts with a dot, such as ".cfg", from
		// becoming empty. A dot in a directory part also counts: "dir.v2/file" gives "dir".
		if ( index > 0 ) {
			fixedFile = fileName.substring( 0, index ) + "";
		}
		
		return fixedFile;
	}
	
	/**
	 * Strip the extension off an existing file name and add a file type together with an extension.
	 * 
	 * @param fileName The file name to strip the extension off.
	 * @param fileType The file type to append to the file.
	 * @return The modified file name.
	 */
	protected String stripAndAddFileType( String fileName, String fileType ) {
		// "policy.xml" with NON_LOCALIZED_HELP_TYPE gives "policy_helpmap.properties".
		return stripExtension( fileName ) + fileType;
	}
	
    protected void addWarningMessage( String string ) {
        // Warnings accumulate for the life of the loader. getWarningMessages returns this same
        // list, not a copy.
        warningMessages.add( string );
    }
    
    public List getWarningMessages() {
        return warningMessages;
    }
    
    /**
     * @param warningMessages The warning messages, one per line.
     * @param appendPrompt If true, this method will append the "Continue yes/no?" prompt. If false, no prompt will be added.
     */
    public String createWarningMessagesString( List warningMessages, boolean appendPrompt ) {
        StringBuffer messageBuffer = new StringBuffer();
        
        // Each warning ends with a newline, and the prompt follows after a blank line. An empty
        // list with the prompt gives just "\n" plus the prompt.
        for ( Iterator warnIt = warningMessages.iterator(); warnIt.hasNext(); ) {
            String warningMessage = (String) warnIt.next();
            messageBuffer.append( warningMessage + "\n" );
        }
        
        if (appendPrompt) {
            messageBuffer.append( "\n" + I18n.getEx( "UI.Warnings.ContinuePrompt" ) );
        }
        
        return messageBuffer.toString();
    }

    /**
	 * Get the parent directory of a url.
	 */
	public static URL getParent( URL url ) {
		try
		{
			String tmpStr = url.toString();
			tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf("/") + 1);
			
			URL parentUrl = new URL(tmpStr);
			
			return parentUrl;
		} catch( MalformedURLException e ) {
			// A string with no slash at all becomes "", which fails to parse and is rethrown
			// unchecked.
			throw new RethrownException( e );
		}
	}

	/**
	 * Extract the name of the file from the URL.
	 */
	public static String getFilename( URL url ) {
		String urlString = url.toString();
		return urlString.substring( urlString.lastIndexOf("/") + 1 );
	}

    /**
     * @return The image cache, created on first use.
     */
    public ImageCache getImageCache() {
        // Lazy creation with no synchronization.
        if ( imageCache == null ) {
            imageCache = new ImageCache( this );
        }
        
        return imageCache;
    }

	private List warningMessages = new ArrayList();
    private PolicyDataStore policyDataStore;
	private SchemaDataStore schemaDataStore;
	private SupportDocumentDataStore supportDocumentDataStore;
	private HelpURLGenerator helpURLGenerator = null;
	private ImageCache imageCache;
	private PluginContext pluginContext;

}
