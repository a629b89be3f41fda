package net.talvomex.cml.ESPlugin.I18n;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**  * The purpose of this class is to facilitate externalized string resolving for the   * Policy viewer.
 *
 */
public class LocalExternalizedStringResolver implements ExternalizedStringResolver
{
    // property files	
    private ResourceBundle properties;

    // prefix prepended to every key being sought
	private String keyPrefix;

	private static final String PROPERTIES_FILE =
		"schemas\\cml\\CentralAlerting\\policy\\policy1_0_0.Properties";
	private static final String KEY_PREFIX = "EmailCType.SubjectBody.";

    /**
     * Constructor
     * 
     * @throws IOException 
     */
    public LocalExternalizedStringResolver() throws IOException
    {
    	// Uses the built-in policy properties file and key prefix; throws IOException if that file
    	// can't be opened.
    	this(PROPERTIES_FILE, KEY_PREFIX);
    }

    /**
     * Constructor
     * 
     * @param propertiesFile The name of the properties file to use
     * @param aKeyPrefix The prefix prepended to every key being sought
     * @throws IOException 
     */
    public LocalExternalizedStringResolver(String propertiesFile, String aKeyPrefix)
    throws IOException
    {
    	// The path is relative to the working directory and uses backslash separators.
    	FileInputStream in = new FileInputStream(propertiesFile);
    	try
    	{
    		properties = new PropertyResourceBundle(in);
    	}
    	finally
    	{
    		in.close();
    	}
		keyPrefix = aKeyPrefix;
    }

    /* (non-Javadoc)
     * @see net.talvomex.cml.ESPlugin.I18n.ExternalizedStringResolver#getString(java.lang.String)
     */
    public String getString (String key)
    {
        try
        {
            // Every key is prefixed, e.g. "Subject" is sought as "EmailCType.SubjectBody.Subject".
            return properties.getString(keyPrefix + key);
        }
        catch(MissingResourceException e)
        {
            // A missing entry yields the bare key, not the prefixed one, as the interface
            // requires.
            return key;
        }
    }
}
