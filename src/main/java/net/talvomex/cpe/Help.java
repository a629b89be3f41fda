package net.talvomex.cpe;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Holds help information and methods to retrieve help information for users.
 * This class just holds and provides URLs that point to help information. */
public class Help {

  /** Bundle to resolve help keys to URL's to local or remote html help */
  private  ResourceBundle helpBundle;

  public Help(ResourceBundle helpBundle) {
    this.helpBundle = helpBundle;
  }

  /**
   * Returns the URL to the html help associated with a key, logging a missing key.
   * @param helpKey key to the help mapping
   * @return URL to html help page or null if the help key is not mapped or mapped to an empty string
   */
  public String getHtmlHelpUrl(String helpKey) {
    String url = getHtmlHelplUrlNoLog(helpKey);

    if (url == null) {
      Log.logUnique(CpeLogConstants.MISSING_HELP,
                        helpKey + " in " + "cpe" + " html help resource bundle.");
    } else if (url.equals("")) {
      // An empty mapping means the key has no help page. It becomes null without logging; only an
      // unmapped key is logged.
      url = null;
    }
    return url;
  }

  /**
   * Returns the URL to the html help associated with a key without logging.
   * @param helpKey key to the help mapping
   * @return URL to html help page or null if the help key is not mapped
   */
  public String getHtmlHelplUrlNoLog(String helpKey) {
    String url = null;
    if (helpBundle == null) {
      return null;
    }

    // The cast requires a PropertyResourceBundle. handleGetObject looks only in this bundle, not
    // in its parents, and returns null for a missing key instead of throwing.
    url = (String)(((PropertyResourceBundle)helpBundle).handleGetObject(helpKey));
    return url;
  }

}
