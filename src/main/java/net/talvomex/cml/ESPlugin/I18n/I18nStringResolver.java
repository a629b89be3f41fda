package net.talvomex.cml.ESPlugin.I18n;

import java.io.IOException;

import net.talvomex.cpe.model.TypeInstance;

/**
 * This class is A general string resolver for I18n support.  C.f class
 * LocalExternalizedStringResolver
 *
 */
public class I18nStringResolver
{
    // String resolver
    private ExternalizedStringResolver resolver;

    I18nStringResolver instance = null;
    
    /**
     * <p>
     * Constructor
     * </P>
     */
    public I18nStringResolver()
    {
        // If the properties file can't be read, the trace is printed and the resolver stays null,
        // so getString hands back every key unchanged.
        try
        {
            SetResolver(new LocalExternalizedStringResolver());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Constructor
     * 
     * @param aTypeInstance   The instance whose I18n values are used by this instance
     */
    public I18nStringResolver(TypeInstance aTypeInstance)
    {
        SetResolver(new DefaultExternalStringResolver(aTypeInstance));
    }

    /**
     * @param aResolver - The string resolver to be used by this instance
     */
    void SetResolver(ExternalizedStringResolver aResolver)
    {
        resolver = aResolver;
    }

    /* (non-Javadoc)
     * @see net.talvomex.cml.ESPlugin.I18n.ExternalizedStringResolver#getString(java.lang.String)
     */
    public String getString(String key)
    {
        // Without a resolver the key itself is returned, the same result a resolver gives for a
        // missing key.
        if(resolver == null)
            return key;

        return resolver.getString(key);
    }
}
