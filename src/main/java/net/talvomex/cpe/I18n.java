package net.talvomex.cpe;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.talvomex.util.JarOnlyResourceLoader;

import org.jdom.Namespace;

/**
 * Resource bundle access class.
 * This class caches resource bundle mappings & allows access of first entry of
 * a specific resource type.
 */
public class I18n {

  /** Name of bundle for error message resources. */
  public static final String ERROR_RESOURCES = "Error";

  public static final String GUI_BUNDLE = "GUI";

  /** 'General' key to use as the default help URL. */
  public static final String CPE_DEFAULT_HELP_KEY = "default";

  /** Key to use to display the root of all the help. */
  public static final String CPE_HELP_CONTENTS_KEY = "contents";

  /**
   * Key that tells the tree table viewer to open a secondary browser viewer.
   */
  public static final String CPE_CREATE_LIGHTWEIGHT_BROWSER_KEY = "createLightweightBrowser";

  /** Key to tell the tree table viewer to hide the secondary viewer
   * (previously created via {@link #CPE_CREATE_LIGHTWEIGHT_BROWSER_KEY})
   */
  public static final String CPE_HIDE_BROWSER_KEY = "hideBrowser";

  /** Name of the resource bundle that contains help key to local html help relative URL mappings. */
  private static final String CPE_HTML_HELP_BUNDLE = "cpe.htmlhelp.chm";

  /**
   * Key for finding the help URL for an export dialog.
   * @see #getHtmlHelpUrl use this method to find the help URL for the key.
   */
  public static final String CPE_HELP_EXPORTDIALOG = "exportDialog";

  /**
   * Key for finding the help URL for a category editing dialog.
   * @see #getHtmlHelpUrl use this method to find the help URL for the key.
   */
  public static final String CPE_HELP_CATEGORYDIALOG = "categoryDialog";

  /** Name of the resource bundle that contains icon filenames. */
  private static final String CPE_ICON_BUNDLE = "cpe.icon";
  /**
   * Holds bundles registered by name and those loaded by getBundle, such as GUI and Error.
   */
  private static ChainedBundleCache nameBundleCache;

  /** Help bundles cache. */
  private static ChainedBundleCache helpBundleCache;
  /**
   * Holds icon filename bundles registered under CPE_ICON_BUNDLE.
   */
  private static ChainedBundleCache iconBundleCache;

  static {
    // The caches exist from class load, so bundles can be registered before any explicit call to
    // initBundleCaches.
    initBundleCaches();
  }

  /**
   * Initializes the bundle caches.
   */
  public static void initBundleCaches() {
    // Calling this again discards every registered and loaded bundle.
    nameBundleCache = new ChainedBundleCache();
    helpBundleCache = new ChainedBundleCache();
    iconBundleCache = new ChainedBundleCache();
  }

  /**
   * Gets the exception message based on the passed in key (CPE).
   *
   * @param exceptionKey The key to lookup
   * @return The exception message for this key
   */
  public static String getEx(String exceptionKey) {
    // The Error bundle is loaded from the jar on first use.
    return get(ERROR_RESOURCES, exceptionKey);
  }

  /**
   * Gets the exception message based on the passed in key and object value(CPE).
   *
   * @param errorKey The key to lookup
   * @param value1 An object used within the passed in key
   * @return The exception message for this key
   */
  public static String getEx(String errorKey, Object value1) {
    return getEx(errorKey, new Object[]{value1});
  }

  /**
   * Gets the exception message based on the passed in key and object values(CPE).
   *
   * @param errorKey The key to lookup
   * @param value1 An object used within the passed in key
   * @param value2 An object used within the passed in key
   * @return The exception message for this key
   */
  public static String getEx(String errorKey, Object value1, Object value2) {
    return getEx(errorKey, new Object[]{value1,value2});
  }

  /**
   * Gets the exception message based on the passed in key and object values(CPE).
   *
   * @param errorKey The key to lookup
   * @param value1 An object used within the passed in key
   * @param value2 An object used within the passed in key
   * @param value3 An object used within the passed in key
   * @return The exception message for this key
   */
  public static String getEx(String errorKey, Object value1, Object value2, Object value3) {
    return getEx(errorKey, new Object[]{value1,value2,value3});
  }

  /**
   * Gets the exception message based on the passed in key and object values(CPE).
   *
   * @param errorKey The key to lookup
   * @param value1 An object used within the passed in key
   * @param value2 An object used within the passed in key
   * @param value3 An object used within the passed in key
   * @param value4 An object used within the passed in key
   * @return The exception message for this key
   */
  public static String getEx(String errorKey, Object value1, Object value2, Object value3,
                             Object value4) {
    return getEx(errorKey, new Object[]{value1,value2,value3,value4});
  }

  /**
   * Gets the exception message based on the passed in key and object values (CPE).
   *
   * @param errorKey The key to lookup
   * @param values Objects used within the passed in key
   * @return The exception message for this key
   */
  public static String getEx(String errorKey, Object[] values) {
    // MessageFormat treats single quotes as escapes, so a literal quote in a message must be
    // doubled. A pattern "{0} not found" with "a.xml" gives "a.xml not found".
    return MessageFormat.format(getEx(errorKey), values);
  }

  /**
   * Gets the xml schema message based on the passed in xml namespace and key.
   *
   * @param xmlNS The namespace
   * @param key The key to lookup
   * @return The xml schema message for this key
   */
  public static String getSch(Namespace xmlNS, String key) {
    // The namespace URI is the bundle name; the key has spaces and colons replaced by underscores.
    // Namespace "urn:a" with key "b" gives bundle "urn:a" and key "b".
    return getMapping(nameBundleCache, CpeLogConstants.MISSING_KEYS,
                      new String[]{xmlNS.getURI(), key.replace(' ', '_').replace(':', '_')}, false);
  }

  /**
   * Gets the xml schema message based on the passed in xml namespace and key
   * (Optional - i.e. does not display error message when not found).
   * @param key The key to lookup
   * @return The xml schema message for this key if exists
   */
  public static String getSchOptional(Namespace xmlNS, String key) {
    return getMapping(nameBundleCache, CpeLogConstants.MISSING_KEYS,
                      new String[]{xmlNS.getURI(), key.replace(' ', '_').replace(':', '_')}, true);
  }

  /**
   * Gets the xml schema message based on the passed in key (of the form namespace:key).
   *
   * @param key The key to lookup
   * @return The xml schema message for this key
   */
  public static String getSch(String key) {
    return getMapping(nameBundleCache, CpeLogConstants.MISSING_KEYS, key, false);
  }

  /**
   * Gets the xml schema message based on the passed in key (fully delimited thru colons.)
   *
   * @param key The key to lookup
   * @return The xml schema message for this key
   */
  public static String getSchOptional(String key) {
    return getMapping(nameBundleCache, CpeLogConstants.MISSING_KEYS, key, true);
  }

  /**
   * Gets the mapping associated with the key specified. The mapping comes from the specified
   * cache.
   * @param bundleCache Bundle cache from which to get the mapping
   * @param logMsgCode message code to use to log a missing key
   * @param key
   * @param optional true if getting an optional key (does not display any error messages)
   * @return Returns the mapping or the key part of the passed in key if
   * no mapping is found and optional is false. When optional is true, and no key is found,
   *         an empty string is returned.
   */
  private static String getMapping(ChainedBundleCache bundleCache, CpeLogConstants logMsgCode,
                                   String key, boolean optional) {
    // The bundle name is everything before the second colon.
    return getMapping(bundleCache, logMsgCode, splitKey(key), optional);
  }

  /**
   * Gets the mapping for an already separated bundle name (keyData[0]) and key (keyData[1]).
   */
  private static String getMapping(ChainedBundleCache bundleCache, CpeLogConstants logMsgCode,
                                   String[] keyData, boolean optional) {
    // If a required key is not mapped, keyData[1] is returned so the bare key is shown instead
    // of nothing.
    String returnString = keyData[1];
    String mapping = bundleCache.getString(keyData[0], keyData[1]);
    if (mapping == null) {
      if (optional) {
        // Optional lookups give an empty string for a missing mapping and log nothing.
        returnString = "";
      } else {
        Log.logUnique(logMsgCode, new StringBuffer().append(keyData[1]).append(" in resource bundle ")
                                                  .append(keyData[0]).toString());
      }
    } else {
      returnString = mapping;
    }

    return returnString;
  }
  

  /**
   * Registers a resource bundle for writing key to string mappings.
   * @param name Name of resource bundle
   * @param bundle resource bundle
   */
  public static void registerNameMapping(String name, ResourceBundle bundle) {
    registerMapping(nameBundleCache, name, bundle);
  }

  /**
   * Separates the key into its resource name and real key at the second colon.
   * @param key Identifies the resource and key to create a mapping from
   * @return Returns the separated resource name and key. key[0] is the
   * resource name (everything before the second colon), key[1] is the actual key
   * (everything after it, with spaces and colons replaced by underscores).
   * If the key has fewer than two colons, key[0] is the whole key and key[1] is null.
   */
  static String []splitKey(String key) {
    // Finds the second colon by searching after the first. With no colon, the search starts at 0
    // and also finds nothing. Example: "urn:a:b c:d" gives "urn:a" and "b_c_d".
    int secondColonIndex = key.indexOf(':',key.indexOf(':')+1);
    if (secondColonIndex == -1) {
      String []nullBundle = new String[2];
      nullBundle[0] = key;
      return nullBundle;
    }  else {
      String []result = new String[2];
      result[0] = key.substring(0, secondColonIndex);
      result[1] = key.substring(secondColonIndex+1).replace(' ', '_').replace(':','_');
      return result;
    }
  }

  /**
   * Extracts the specified HTML help URL from the CPE_HTML_HELP_BUNDLE resource bundle.
   * Logs an error if no URL is found.
   * @param helpKey key to the help mapping
   * @return URL to html help page or null if the help key is not mapped
   */
  public static String getHtmlHelpUrl(String helpKey) {
    // Unlike Help.getHtmlHelpUrl, an empty mapping is returned as is, not turned into null.
    String url = getHtmlHelplUrlNoLog(helpKey);
    if (url == null) {
      Log.logUnique(CpeLogConstants.MISSING_HELP,
                        helpKey + " in cpe html help resource bundle.");
    }

    return url;
  }

  /**
   * Extracts the specified HTML help URL from the CPE_HTML_HELP_BUNDLE resource bundle
   * without logging errors.
   * @param helpKey key to the help mapping
   * @return URL to html help page or null if the help key is not mapped
   */
  public static String getHtmlHelplUrlNoLog(String helpKey) {
    return helpBundleCache.getString(CPE_HTML_HELP_BUNDLE, helpKey);
  }

  /**
   * Registers a resource bundle of HTML help URLs.
   * @param helpBundle A resource bundle with HTML help mappings of the format: [keyName]=[URL]
   */
  public static void registerHelpMapping(ResourceBundle helpBundle) {
    // A null bundle is ignored and nothing is cached.
    if (helpBundle != null) {
      registerMapping(helpBundleCache, CPE_HTML_HELP_BUNDLE, helpBundle);
    }
  }


  /**
   * Extracts the relative filename from the CPE_ICON_BUNDLE resource bundle based on
   * a key. The first part of the key (a resource bundle name) is stripped from the key.
   * @param key Identifies the resource to be used (currently only the bundle name)
   * and the actual key in the bundle.
   * @return Icon filename or null if no mapping is found.
   */
  public static String getIconUrl(String key) {

    String iconKey = key;
    String []keyData = splitKey(key);
    // Keys with two colons lose their bundle part; shorter keys are used whole. "x:y:open icon"
    // looks up "open_icon", while "open" looks up "open".
    if (keyData[1] != null) {
      iconKey = keyData[1];
    }

    return iconBundleCache.getString(CPE_ICON_BUNDLE,iconKey);
  }

  /**
   * Registers a resource bundle of icon filename mappings.
   * @param iconBundle Resource bundle containing a mapping of the format: [keyName]=[icon filename]
   */
  public static void registerIconMapping(ResourceBundle iconBundle) {
    if (iconBundle != null) {
      registerMapping(iconBundleCache, CPE_ICON_BUNDLE, iconBundle);
    }
  }

  public static String get(String resource, String messageKey) {
    // The first request for each name loads the bundle from the jar and caches it.
    ResourceBundle b = getBundle(resource);
    try {
      return b.getString(messageKey);
    } catch (MissingResourceException e) {
      // A missing key falls back to the key itself so the UI still shows text, and the key is
      // logged.
      Log.logUnique(CpeLogConstants.MISSING_KEYS, messageKey);
      return messageKey;
    }
  }

  /**
   * Returns the bundle associated with name. If the bundle is not cached yet, it is loaded
   * from <code>net.talvomex.cpe.</code> + name and added to the cache.
   * @param name Identifies the resource bundle to return, such as <i>GUI</i> or <i>Error</i>.
   * @return The bundle associated with the name parameter.
   */
  public static ResourceBundle getBundle(String name) {
    // The jar is read only when the cache holds nothing for this name.
    ResourceBundle b = nameBundleCache.getFirstBundle(name);
    if (b == null) {
      b = loadBundle(name);
      nameBundleCache.add(name, b);
    }
    return b;
  }

  /**
   * Loads a resource bundle based on a key according to the rules for
   * {@link #getBundle(String)}.
   */
  private static ResourceBundle loadBundle(String bundleName) {
    // "GUI" loads the bundle net.talvomex.cpe.GUI.
    return JarOnlyResourceLoader.getBundle("net.talvomex.cpe." + bundleName, I18n.class);
  }

  public static String get(String resource, String messageKey, Object object0) {
    return get(resource, messageKey, new Object[]{object0});
  }

  public static String get(String resource, String messageKey, Object object0, Object object1) {
    return get(resource, messageKey, new Object[]{object0,object1});
  }

  public static String get(String resource, String messageKey, Object object0, Object object1,
                           Object object2) {
    return get(resource, messageKey, new Object[]{object0,object1,object2});
  }

  public static String get(String resource, String messageKey, Object object0, Object object1,
                           Object object2, Object object3) {
    return get(resource, messageKey, new Object[]{object0,object1,object2,object3});
  }

  public static String get(String resource, String messageKey, Object[] arguments) {
    // The pattern is looked up first, so a missing key is used as the pattern itself.
    return MessageFormat.format(get(resource, messageKey), arguments);
  }

  public static String getWithEllipse(String bundle, String key) {
    return appendEllipse(get(bundle, key));
  }

  public static String appendColon(String label) {
    return format(label, "UI.ColonFormat");
  }

  public static String appendEllipse(String label) {
    return format(label, "UI.EllipseFormat");
  }

  public static String wrapInParens(String label) {
    return format(label, "UI.ParenFormat");
  }

  private static String format(String label, String formatResourceKey) {
    // The label fills {0} of a pattern from the GUI bundle. The pattern decides where the colon,
    // ellipsis or parentheses go, so a translation can place them differently.
    return MessageFormat.format(get(GUI_BUNDLE, formatResourceKey), label);
  }

  /**
   * Adds a resource bundle to the cache.
   * @param bundleCache Bundle cache to use to hold a mapping
   * @param name identifies resources with this name
   * @param bundle resources
   */
  private static void registerMapping(ChainedBundleCache bundleCache, String name,
                                      ResourceBundle bundle) {
    // An I/O failure is logged and the bundle is not registered; callers are not told.
    try {
      addMapping(bundleCache, name, bundle);
    } catch (IOException e) {
      Log.logUnique(CpeLogConstants.MISSING_KEYS,
                        new StringBuffer("IOException while reading name mapping stream for key '")
                                .append(name).append('\'').append(": ").append(e.getMessage()).toString());
    }
  }

  /**
   * Adds a resource bundle to a cache.
   * @param bundleCache Bundle cache to use to hold a mapping
   * @param key Identifies the type of mapping being loaded
   * @param bundle bundle containing the resources
   */
  private static void addMapping(ChainedBundleCache bundleCache, String key,
                                 ResourceBundle bundle) throws IOException {
    bundleCache.add(key,bundle);
  }
}
