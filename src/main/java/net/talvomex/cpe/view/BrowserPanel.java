package net.talvomex.cpe.view;

import java.awt.Panel;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.RelativeUrlTranslator;

/**
 * Common code for all browser panels.
 */
public abstract class BrowserPanel extends Panel {

	/**
	 * The name given to every browser panel.
	 */
	public static final String BROWSER_PANEL_NAME = "BrowserPanel";
	/**
	 * The object to translate a relative to an absolute url.
	 */
	private RelativeUrlTranslator translator;
	
	/**
	 * Create an abstract panel that can translate a relative to an
	 * aboslute url.
	 */
	public BrowserPanel(RelativeUrlTranslator translator) {
		this.translator = translator;
		// Every panel gets the same fixed name so it can be found by name in a component tree.
		this.setName(BROWSER_PANEL_NAME);
	}
	
	/**
	 * Load the URL into the browser, translating it from a relative
	 * to absolute URL.  A <code>null</code> url opens a blank page.
	 * <br> Pre: true
	 * <br> Post: url has been translated to an absolute URL.
	 * @param url
	 */
	public void openRelativeUrl(String url) {
		// Null skips translation and opens a blank page instead.
		if (url == null) {
			openBlankPage();
		}
		else {
			openAbsoluteUrl(this.translator.convertRelativeToUrl(url));
		}
	}
	/**
	 * Open an absolute url.
	 * <br> Pre: url != null
	 * <br> Post: none
	 * @param url url to open.
	 */
	public abstract void openAbsoluteUrl(String url);
	
	/**
	 * Clear the browser's contents, or if clearing the
	 * contents is not an option, open a blank page.
	 */
	public abstract void openBlankPage();
	
	/**
	 * Return the url that is on display.
	 * This can be a relative or absolute url.
	 * @return the url that is on display.
	 */
	public abstract String getUrl();
	
	/**
	 * Return true if a link is a link not internal to the help directory.
	 * @return true if <code>url</code> is external.  Otherwise, if the url 
	 *   is for a page in the internal help directory, return false.
	 */
	protected boolean isExternalLink(String url) {
		// Prefix checks are case-sensitive, so "MAILTO:" is not treated as external. Schemes not
		// listed, such as file:, count as internal.
		return 
			isHttpOnRemoteHost(url) || 
		  	url.startsWith("gopher:") ||
			url.startsWith("mailto:") ||
			url.startsWith("news:") ||
			url.startsWith("telnet:") ||
			url.startsWith("nntp:") ||
			url.startsWith("wais:") ||
			url.startsWith("prospero:") ||
			url.startsWith("view-source:");
	}	
	
	/**
	 * Return true if <code>url</code> is an external link to another
	 * host.
	 */
	private boolean isHttpOnRemoteHost(String url) {
		if (!isHttpUrl(url)) {
			return false;
		}
		
		// the page on display is not an http page, so any http link
		// leads to a remote host
		if (!isHttpUrl(getUrl())) {
			// When the displayed page is not http, any http link counts as remote, so no host
			// comparison is needed.
			return true;
		}
		
		try {
			URL link = new URL(url);
			URL current = new URL(getUrl());
			
			return !link.getHost().equals(current.getHost());
		} catch (MalformedURLException e) {
			// A URL that cannot be parsed is treated as internal.
			return false;
		}
		
	}

	/**
	 * Return true if <code>url</code> is prefixed with "http:" or "https:"
	 * @return Return <code>url</code> is prefixed with "http" or "https".
	 */
	private boolean isHttpUrl(String url) {
		return url.startsWith("http:") || url.startsWith("https:");
	}
}
