package net.talvomex.cpe.view;

import java.util.HashSet;
import java.util.Set;

import net.talvomex.cpe.Help;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.RelativeUrlTranslator;

/**
 * A factory that will create the appropriate browser.
 */
public class BrowserFactory {

	/**
	 * The help manager for this instance.  The html help contains
	 * directives on how to construct the browser.
	 */
	private Help help;

	public BrowserFactory(Help help) {
		this.help = help;
	}

	/**
	 * Create a lightweight or heavyweight browser based on whether
	 * the html help contains the directive "createLightweightBrowser".
	 * If this directive is true, the browser will be lightweight.  If 
	 * this directive is false or if this directive is not present,
	 * the heavyweight browser will be created.
	 * <p>Example: </p>
	 * <code><pre>
	 * &lt;directive name="createLightweightBrowser"&gt;false&lt;/directive&gt;
	 * </pre></code>
	 * @param translator translates relative to absolute urls.
	 * @param home the home page for this browser.
	 */
	public BrowserPanel createBrowser(RelativeUrlTranslator translator,
									  String home) {
		if (shouldCreateLightweight()) {
			return new LightBrowserPanel(translator, home);
		}
		else {
			return new ExternalHeavyBrowserPanel(translator, home);
		}
	}
	/**
	 * Return the contents of the directive named 
	 * "createLightweightBrowser".  The contents of the directive
	 * is the literal string "true" (ignoring case) if true, or 
	 * some text other than "true" or expression resolving to false
	 * if false.
	 */
	public boolean shouldCreateLightweight() {
		// Capacity 1 with load factor 1 holds the single filter entry without resizing.
		Set messageFilter = new HashSet(1, 1);
		messageFilter.add("createLightweightBrowser");
		
		// filter the log messages about this directive
		Log.setMessageFilter(messageFilter);
		
		// The filter is set before the lookup so log messages about this directive are filtered.
		String directive = help.getHtmlHelplUrlNoLog("createLightweightBrowser");
		// Case is ignored, so "TRUE" also selects the lightweight browser. A missing directive
		// (null) or any other text selects the heavyweight one.
		return directive != null && directive.equalsIgnoreCase("true");
	}
	/**
	 * Return true if the browser tab should be hidden.
	 * Return true if the contents of the directive named 
	 * "hideBrowser"  is the literal string "true" (ignoring case).
	 * Return false if the directive is not present, or any text 
	 * other than "true" or expression resolving to false.
	 */
	public boolean shouldHideBrowser() {
		String directive = help.getHtmlHelplUrlNoLog("hideBrowser");
		// Same rule as createLightweightBrowser, but no log message filter is set for this lookup.
		return directive != null && directive.equalsIgnoreCase("true");
	}	
}
