package net.talvomex.cpe;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.view.BrowserUtils;

import org.apache.log4j.Logger;

/**
 * PluginSupport provides utility methods to simplify access to the
 * resources/support files for the plug-in user. 
 */
public class PluginSupport {

	private static URL supportFilesUrls[];
	private static URL cmlRepositoryUrl;
	
	private PluginSupport() {
		super();
	}

	static void setSupportFilesDir(String supportFilesUrlList) {
		String urls[] = supportFilesUrlList.split("\\|");
		supportFilesUrls = new URL[urls.length];
		for (int i = 0; i < urls.length; i++) {
			supportFilesUrls[i] = createUrl(urls[i]);
		}
	}
	
	static void setCmlRepositoryDir(String cmlRepositoryDir) {
		cmlRepositoryUrl = createUrl(cmlRepositoryDir);
	}
	
	/**
	 * Tries the string as an absolute URL first and falls back to a local file path. Returns null
	 * when neither form parses.
	 */
	private static URL createUrl(String pathOfUrl) {
		URL url = null;
		try {
			url = new URL(pathOfUrl); // remote url path
		} catch (MalformedURLException ex) {
			// ignore, check local
			try {
				url = new File(pathOfUrl).toURL(); // local path
			} catch (MalformedURLException ex2) {
				// ignore as we have no other recourse
			}
		}
		return url;
	}
	
	/**
	 * Load a file that has been bundled with CPE into an InputStream.  In the plug-in Client wiil look on client machine and any other support files directories
	 * 
	 * @param filename the file to be loaded
	 * @return an InputStream representing the contents of the file
	 * @throws IOException 
	 */
	public static InputStream loadSupportFile(final String filename) throws IOException {
	    return getSupportFileUrl(filename).openStream();
	}
	
	/**
	 * Load a file that has been bundled with the plug-in Client wiil look on client machine and any other support files directories
	 * 
	 * @param supportFileName the file to be loaded
	 * @return the URL for that file, if it is found
	 * @throws IOException 
	 */
    public static URL getSupportFileUrl(final String supportFileName) throws IOException {
        // Each directory URL should end with '/'. Resolving "a.xml" against "file:/s/support/"
        // gives "file:/s/support/a.xml", but against "file:/s/support" it gives "file:/s/a.xml".
        Logger log = Logger.getLogger("net.talvomex.cpe");
        log.info("Attempting to find supportFile: " + supportFileName);
        // Requires setSupportFilesDir to have run first. The first directory where the file can be
        // opened wins.
        for (int i = 0; i < supportFilesUrls.length; i++) {
            URL supportFileUrl = new URL(supportFilesUrls[i], supportFileName);
            try {
                // The file is opened only to probe that it exists and is closed at once.
                // loadSupportFile therefore opens it a second time.
                supportFileUrl.openStream().close();
                log.info("Successfully found supportFileURL: " + supportFileUrl.toString());
                return supportFileUrl;
            } catch (IOException e) {
                // ignore and try the next spot
            }
        }
        throw new IOException(I18n.getEx("UI.PluginSupport.CouldNotLoadSupportFile", supportFileName));
    }
	
	/**
	 * Load a file that has been bundled with plug-in client support files directories.
	 * 
	 * @param filename the file to be loaded
	 * @return an InputStream representing the contents of the file
	 * @throws IOException 
	 */
	public static InputStream loadCmlRepositoryFile(final String filename) throws IOException {
	    return getCmlRepositoryFileUrl(filename).openStream();
	}
	
	/**
	 * Load a file that has been bundled with the plug-in Client support files directories.
	 * 
	 * @param fileName the file to be loaded
	 * @return the URL for that file, if it is found
	 * @throws IOException 
	 */
    public static URL getCmlRepositoryFileUrl(final String fileName) throws IOException {
        Logger log = Logger.getLogger("net.talvomex.cpe");
        log.info("cmlRepositoryFile: " + fileName);
        // Unlike getSupportFileUrl, the file is not probed here, so a missing file shows up only
        // when the URL is opened.
        return new URL(cmlRepositoryUrl, fileName);
    }
	
	/**
	 * Create and show a new BrowserSelect window to display external help.  This method handles the
	 * conversion from uber-string form of the help topic to URL.
	 * 
	 * @param parent a parent Component for the BrowserSelect window
	 * @param uberString to be displayed in help
	 * @throws IOException in case the locale-specific help topic cannot be found, or the
	 * window cannot be shown for some reason.
	 */
	public static void showExternalHelp(Component parent, String uberString) throws IOException {
	    // The help path is resolved against the CML repository, not against the support
	    // directories.
	    URL urlToHelp = getCmlRepositoryFileUrl(I18n.getHtmlHelpUrl(uberString));
	    BrowserUtils.showHelp(parent, urlToHelp);
	}
	
	/**
	 * Is the specified uberString defined in the appropriate help file?
	 * @param uberString to be checked
	 * @return true iff the uberString is defined
	 */
	public static boolean isHelpTopicAvailable(String uberString) {
		// This only checks that a help path is mapped for the topic, not that the file exists.
		return I18n.getHtmlHelpUrl(uberString) != null;
	}
	
	
}
