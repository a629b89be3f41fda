package net.talvomex.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads resource bundles from .properties files only, through the class loader of an anchor
 * class: no bundle classes are looked for, so a class loader reaching out to a code base (as an
 * applet's does) is not asked for classes that do not exist, and no class of another jar can
 * stand in for the bundle.
 */
public class JarOnlyResourceLoader {

    /**
     * Loads a properties bundle for the default locale, with the usual fallback to less specific
     * locales and to the base file.
     *
     * @param baseName the fully qualified bundle name, e.g. "net.talvomex.util.Util"
     * @param anchor a class whose class loader holds the bundle
     * @return the bundle, never null
     * @throws java.util.MissingResourceException if no properties file of that name is found
     */
    public static ResourceBundle getBundle(String baseName, Class anchor) {
        return ResourceBundle.getBundle(baseName, Locale.getDefault(), anchor.getClassLoader(),
                ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }
}
