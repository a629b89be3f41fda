package net.talvomex.cpe.view;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import net.talvomex.cpe.AbstractCpeApplet;
import net.talvomex.cpe.CpeAppletUtils;
import net.talvomex.cpe.I18n;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;

/**
 * Replacement for browser launcher.
 */
public class BrowserUtils {
	/**
	 * The UNIX browser defaults to netscape if netscape isn't running.
	 */
	private static final String UNIX_BROWSER = "netscape";
	
	/**
	 * Command line availabe for netscape -- open at URL in currently 
	 * running Netscape
	 */
	private static final String UNIX_BROWSER_FLAG = "-remote openURL";
	
	/**
	 * Return code the Unix browser returns for success when launching
	 * a new url
	 */
	private static final int OPEN_IN_ALREADY_RUNNING_BROWSER_SUCCEEDED = 0;
	
	/**
	 * Return code the Unix browser returns for failure when launching
	 * a new url
	 */
	private static final int OPEN_IN_ALREADY_RUNNING_BROWSER_FAILED = 1;

	/**
	 * The windows browser.  initialized if windows is the os.
	 */
	private static String winBrowser;
	
	/**
	 * Open an external link in something that supports full Html,
	 * usually a full-blown browser such as Netscape.  Applets
	 * require calling back to the server, so they should make sure
	 * the URI is a fully qualified URL (protocol, host).
	 * @param link a url for the external link, either a full URL 
	 *    (http://www.host.example) or a non-http URI such as mailto:someone@host.example.
	 * @throws IOException if the browser could not be loaded.
	 */
	public static void openExternalLink(String link) throws IOException {
		// The applet check comes first, so an applet never runs a local process, even on Windows.
		if (CpeAppletUtils.isAppletRunning())
			AbstractCpeApplet.showDocument(link);
		else if (isWindoze())
			openExternalLinkOnWindoze(link);
		else
			openExtermalLinkOnUnix(link);
	}
	
	/**
	 * Show a dialog with a cannot launch browser exception.
	 * @param parent in the parent.
	 * @param e the exception to be displayed in the dialog.
	 */
	public static void showBrowserLaunchException(
		final Component parent, 
		final Exception e) {
		
		// The dialog is shown later on the event dispatch thread, so this method can be called
		// from any thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ThreeTabbedExceptionDialog.showDialog(
					parent, 
					I18n.getEx("UI.Browser.LaunchErrorTitle"),
					I18n.getEx("UI.Browser.LaunchErrorText"),
					null,
					e
				);
			}
		});
	}
	
	/**
	 * Show the help window either in the user's default browser, or 
	 * launch a Windows' help .chm file if the url points to an .chm file.
	 * 
	 * @param parent the parent to be used for launching the browser in
	 *  case an exception occurs.
	 * @param url  the URL to show.  If the URL is a file (protocol is
	 * "file") and the OS is Windows, the leading slash is removed from its path.  If the URL
	 * is an .chm file, OR if the filepath contains :: after the .chm file
	 * portion of the filepath, the filepath will be launched in a
	 * Microsoft help viewer.
	 */
	public static void showHelp(Component parent, URL url) {
        try {
            String urlString;

            // On Windows, for a file URL the leading slash is dropped. Example: path "/C:/help/x.chm" becomes
            // "C:/help/x.chm".
            if (url.getProtocol().equals("file")) {
                String filePath = url.getPath();
                // drop the leading slash of the path on Windows only
                urlString = isWindoze() ? filePath.substring(1, filePath.length()) : filePath;
            }
            else {
                urlString = url.toString();
            }

			if (BrowserUtils.isChmFile(urlString)) {
				// Every .chm path, including ones with "::" after the file name, is launched
				// through "hh" with the path as a single argument.
				List cmd = tokenize("hh");
				cmd.add(urlString);
				exec(cmd);	
			}
			else {
                BrowserUtils.openExternalLink(urlString);
			}
		} catch (IOException e) {
			BrowserUtils.showBrowserLaunchException(parent, e);
		}		
	}
	
	/**
	 * Return true if the url passed in is a Microsoft help file,
	 * that is, the file ends in .chm or the file url contains :: after
	 * all of the .chm directories.  Return false otherwise.
	 */
	protected static boolean isChmFile(
		String url) {

		if (!url.endsWith(".chm") && !isChmLink(url)) {
			return false;
		}

		return true;
	}	

	public static boolean isChmLink(String url) {
		// The check is "> 0", not ">= 0", so a string that starts with ".chm::" does not match.
		return url.indexOf(".chm::") > 0;
	}
	
	/**
	 * Return true if the current OS is Windows.
	 * @return true if the current OS is Windows.
	 */
	private static boolean isWindoze() {
		return System.getProperty("os.name").startsWith("Windows");
	}
	
	/**
	 * Open an external link using the platform OS' default browser.
	 * @param link the external link to open.
	 * @throws IOException if the browser could not be loaded. 
	 */
	protected static void openExternalLinkOnWindoze(String link) throws IOException {
		// A successful registry lookup is cached for later calls. A null result is not cached, so
		// the registry is read again next time.
		if (winBrowser == null)
			winBrowser = getBrowserFromWindowsRegistry();
			
		if (winBrowser != null) {
			List cmd = tokenize(winBrowser);
			cmd.add(link);
			exec(cmd);
		}
		else
			throw new IOException(I18n.getEx("UI.Browser.CouldNotLocateWindowsBrowser"));
	}
	
	/**
	 * Get the path to the default browser from the Windows registry.
	 * @return the path to the default browser from the Windows registry,
	 *   or null if it could not be located.
	 */
	private static String getBrowserFromWindowsRegistry() {
		// The key is resolved under HKEY_CLASSES_ROOT by getWindowsRegistryKeyValue.
		return getWindowsRegistryKeyValue("http\\shell\\open\\command");
	}
	
	
    /**
     * Return the default value of the key, assuming its parent key is
     * HKEY_CLASSES_ROOT.
     *
     * @param subKey the key to get.
     * @return the value of the key, or null if the key could not be
     *   opened or its value could not be read.
     */
	public static String getWindowsRegistryKeyValue(String subKey)  {
		// The single-element array receives the opened key handle from RegOpenKeyEx.
		TCHAR key = new TCHAR(0, subKey, true);
		int [] phkResult = new int[1];

		if (OS.RegOpenKeyEx(OS.HKEY_CLASSES_ROOT, key, 0, OS.KEY_READ, phkResult) != 0)
			return null;

		String value = null;
		
		int [] lpcbData = new int[1];
		// The first query passes no buffer and only reads the value's size in bytes into lpcbData.
		if (OS.RegQueryValueEx(phkResult[0], (TCHAR) null, 0, null, (TCHAR) null, lpcbData) == 0) {
			// The byte count is divided by TCHAR.sizeof to get a character count. Example: 40
			// bytes with 2-byte characters give 20 characters.
			TCHAR lpData = new TCHAR(0, lpcbData[0] / TCHAR.sizeof);
			if (OS.RegQueryValueEx(phkResult[0], null, 0, null, lpData, lpcbData) == 0) {
				// The last character is dropped because it is the terminating null. Math.max keeps
				// the end index at 0 for an empty buffer.
				value = lpData.toString(0, Math.max(0, lpData.length() - 1));
			}
		}

		// The key is closed whether or not reading its value succeeded.
		if (phkResult[0] != 0)
			OS.RegCloseKey (phkResult[0]);

		return escapeFirefoxParameter(value);
	}
	
	/**
	 * Remove the quoted "%1" parameter from the browser command line.
	 * Returns null if <code>value</code> is null.
	 */
	private static String escapeFirefoxParameter(String value) {
		if (value == null) {
			return null;
		}
		// Every quoted "%1" is removed, so the link can be appended as a separate argument.
		return value.replaceAll("\"%1\"", "");
	}
	
	/**
	 * Open an external link in the already-running native Unix browser,
	 * or launch the browser if that fails.
	 * @param link the external link to be opened.
	 * @throws IOException if the browser could not be loaded.
	 */
	private static void openExtermalLinkOnUnix(String link) throws IOException {
		// A new browser is launched only when the remote call exits with a value other than 0.
		if (useUnixBrowserAlreadyRunning(link) != OPEN_IN_ALREADY_RUNNING_BROWSER_SUCCEEDED)
			launchUnixBrowser(link);
	}

	/**
	 * Launch the Unix default browser, netscape.
	 * @param link the link to the URL for the browser to be
	 *  launched with.
	 */
	private static void launchUnixBrowser(String link) throws IOException {
		List cmd = tokenize(UNIX_BROWSER);
		cmd.add(link);
		exec(cmd);
	}

	/**
	 * Split a command line into its whitespace separated parts.
	 * Text inside double quotes stays in one part and the quotes are removed.
	 */
	private static List tokenize(String command) {
		List tokens = new ArrayList();
		// Splits at whitespace outside double quotes.
		StringBuffer token = new StringBuffer();
		boolean quoted = false;
		boolean inToken = false;
		for (int i = 0; i < command.length(); i++) {
			char c = command.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				inToken = true;
			} else if (!quoted && Character.isWhitespace(c)) {
				if (inToken) {
					tokens.add(token.toString());
					token.setLength(0);
					inToken = false;
				}
			} else {
				token.append(c);
				inToken = true;
			}
		}
		if (inToken)
			tokens.add(token.toString());
		return tokens;
	}

	/**
	 * Execute a command given as a list of its arguments.
	 */
	private static Process exec(List command) throws IOException {
		// Passing an array gives each token to the process as one argument, with no shell
		// involved.
		return Runtime.getRuntime().exec(
			(String[]) command.toArray(new String[command.size()]));
	}
	

	/**
	 * If the unix native browser is already running, then
	 * tell it to go to a particular URL.
	 * @return the exit value of the browser.
	 * @throws IOException if the command to launch the browser could not
	 *  be executed.
	 */
	private static int useUnixBrowserAlreadyRunning(String link) throws IOException {
		try {
			List cmd = tokenize(UNIX_BROWSER + " " + UNIX_BROWSER_FLAG);
			int last = cmd.size() - 1;
			cmd.set(last, cmd.get(last) + "(" + link + ")");
			Process p = exec(cmd);

			// waitFor blocks the calling thread until the browser command exits.
			return p.waitFor();
		} catch (InterruptedException x) {
			// An interrupt counts as failure, so the caller launches a new browser.
			return OPEN_IN_ALREADY_RUNNING_BROWSER_FAILED;
		}
	}
}
