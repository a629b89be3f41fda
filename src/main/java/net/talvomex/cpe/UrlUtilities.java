package net.talvomex.cpe;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * A static utility class to convert a string or a file to a URL.
 */
public class UrlUtilities {

	/**
	 * Convert a File to a URL, catch the exception and throw a
	 * ResourceLoadingException which exclusively has a role to inform the user
	 * why the system isn't working.
	 * @param file  The file to convert to a URL.
	 * @param propertyToUse  The File to Url property to use.
	 * @throws ResourceLoadingException
	 */
	public static URL fileToUrl(File file, String propertyToUse)
			throws ResourceLoadingException {
		URL url;
		try {
			// File.toURL makes a relative path absolute against the working directory.
			url = file.toURL();
		} catch (MalformedURLException e) {
			// propertyToUse selects the localized text, filled with the file path. The cause's
			// message is passed separately.
			throw new ResourceLoadingException(I18n.getEx(propertyToUse,
					file.toString()), e.getMessage());
		}
		return url;
	}
	
	/**
	 * Resolve a URL string relative to the given base URL, reporting a
	 * failure as a ResourceLoadingException.
	 * @param fileUrl  The base <p>URL</p>.
	 * @param string  The <p>URL</p> as a String.
	 * @param propertyToUse  The file to <p>URL</p> property to use.
	 * @return  The properly formatted <p>URL</p>.
	 * @throws ResourceLoadingException
	 */
	public static URL stringToUrl(URL fileUrl, String string, String propertyToUse)
    throws ResourceLoadingException {
		URL url = null;
		try {
			// Resolved by URL rules: base file:/a/b.xml with c.xml gives file:/a/c.xml.
			url = new URL(fileUrl, string);
		}
		catch (MalformedURLException e) {
			// The joined text is only for the message and is not the resolved form.
			throw new ResourceLoadingException(I18n.getEx(propertyToUse,
					fileUrl.toString() + "/" + string), e.getMessage());
		}
		return url;
	}
	
	public static URL stringToUrl(String string, String propertyToUse)
	throws ResourceLoadingException {
		URL url = null;
		try {
			url = new URL(string);
		}
		catch (MalformedURLException e) {
			throw new ResourceLoadingException(I18n.getEx(propertyToUse, 
				string), e.getMessage());
		}
		return url;
	}
}
