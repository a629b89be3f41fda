package net.talvomex.cml.ESPlugin.I18n;

import net.talvomex.cpe.model.TypeInstance;

/**
 * The purpose of this class is to map externalized string resolving in the default
 * Console I18N scheme.
 *
 */
public class DefaultExternalStringResolver implements ExternalizedStringResolver
{
    private TypeInstance relatedInstance;

    /**
     * @param instance the related instance which is that which contains the XSD
     */
    public DefaultExternalStringResolver(TypeInstance instance)
    {
        relatedInstance = instance;
    }

    /* (non-Javadoc)
     * @see net.talvomex.cml.ESPlugin.I18n.ExternalizedStringResolver#getString(java.lang.String)
     */
    public String getString(String key)
    {
        // Keys are sought with a leading dot, so key "Title" is looked up as ".Title" in the
        // related instance's I18n values.
        return relatedInstance.getI18nValue("." + key);
    }
}
