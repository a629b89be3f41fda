package net.talvomex.cml.ESPlugin.I18n;

/**
 * The purpose of this interface is to define an interface for externalized string
 * resolution to be used by the I18nStringResolver class;
 *
 */
public interface ExternalizedStringResolver
{
    /**
     * Interface for seeking a key.  Implementation is to be resolver-specific
     * @param key   The key being sought
     * @return  For unsuccessful seek, the given key as string.  For successful seek,
     *  the related string for the key.
     */
    String getString(String key);
}
