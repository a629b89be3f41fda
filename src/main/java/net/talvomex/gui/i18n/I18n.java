package net.talvomex.gui.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The <code>I18n</code> class is a helper utility to access and format resources in a resource bundle.
 */
public class I18n {
    private static final Logger log = Logger.getLogger(I18n.class);

    private static I18n i18n;
    /**
     * The bundle is loaded when the instance is created. getBundle throws MissingResourceException
     * if this base name cannot be found.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("net.talvomex.gui.i18n.common");


    /**
     * Hiding constructor to ensure a singleton pattern.
     */
    protected I18n() {
    }

    /**
     * Singleton access.
     *
     * @return a singleton reference to the class
     */
    public static I18n getInstance() {
        // The instance is created on the first call, and later calls return that same instance.
        if (i18n == null) {
            i18n = new I18n();
        }
        return i18n;
    }

    /**
     * Accessor to get a plain string out of the resource bundle.
     *
     * @param resourceKey the key for the value to perform a get on
     * @return the translated value, or the key itself if no value is found
     */
    public String getString(String resourceKey) {
        try {
            return bundle.getString(resourceKey);
        } catch (MissingResourceException e) {
            // A missing key is logged, and the key itself is returned. The screen then shows the
            // raw key instead of failing.
            log.warn(e.getMessage(), e);
            return resourceKey;
        }
    }

    /**
     * Accessor to get a formatted message string out of the resource bundle for the specified key.
     *
     * @param resourceKey the key for the value to perform a get on
     * @param args        arguments used as replacement in the translated message
     * @return the translated and formatted message
     */
    public String getString(String resourceKey, Object[] args) {
        // Unlike the one-argument form, this does not catch a missing key. Arguments fill
        // placeholders by position: "{0} of {1}" with {3, 7} gives "3 of 7".
        return MessageFormat.format(bundle.getString(resourceKey), args);
    }
}
