package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;

import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.RelativeUrlTranslator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Embeds the OLE "Shell.Explorer" control in an AWT Canvas through SWT_AWT. Every OLE call must
 * run on the SWT display thread, hence syncExec. The native objects exist only between addNotify
 * and removeNotify.
 */
public class HeavyBrowserPanel extends BrowserPanel {
    private static final long serialVersionUID = 1L;

    private String absoluteUrl;

    private Display display;

    private Shell shell;

    protected OleControlSite controlSite;

    protected Canvas browserCanvas = new Canvas();

    private OleAutomation automation;

    private OleFrame oleFrame;

    /**
     * Only lays out the canvas; no native browser exists until addNotify.
     */
    private HeavyBrowserPanel(
        RelativeUrlTranslator urlTranslator)
    {
        super(urlTranslator);
        setLayout(new BorderLayout());
        add(browserCanvas, BorderLayout.CENTER);
    }

    public HeavyBrowserPanel(
        RelativeUrlTranslator urlTranslator,
        String relativeUrlToOpen)
    {
        this(urlTranslator);
        // The URL is only stored here. Navigation happens when createBrowser runs from addNotify.
        absoluteUrl = urlTranslator.convertRelativeToUrl(relativeUrlToOpen);
    }

    /**
     * Before addNotify, display is null, so the URL is only stored and createBrowser opens it
     * later. A null URL becomes "about:blank", which is non-null, so the second call navigates
     * instead of recursing again.
     */
    public void openAbsoluteUrl(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
        if (absoluteUrl == null) {
            openBlankPage();
        } else if (display != null) {
            // syncExec blocks the caller until navigation has been requested. When called from
            // createBrowser the caller is already on the SWT thread, and SWT runs the runnable at
            // once.
            display.syncExec(new Runnable() {
                public void run() {
                    oleNavigate(HeavyBrowserPanel.this.absoluteUrl);
                }
            });
        }
    }

    public void openBlankPage() {
        openAbsoluteUrl("about:blank");
    }

    public String getUrl() {
        return absoluteUrl;
    }

    private void back() {
        runOnSwtThread(new Runnable() {
            public void run() {
                oleGoBack();
            }
        });
    }

    /**
     * Silently does nothing before addNotify has set display.
     */
    protected void runOnSwtThread(
        Runnable runnable)
    {
        if (display != null) {
            display.syncExec(runnable);
        }
    }

    /**
     * super.addNotify must come first: it gives the canvas the native peer that SWT_AWT.new_Shell
     * attaches to.
     */
    public void addNotify() {
        super.addNotify();
        createBrowserOnSwtEventThread();
        setHeavyweightPopups();
    }

    /**
     * Lightweight Swing popups would be painted beneath the native browser window. This setting is
     * global, so it affects popups in the whole application.
     */
    private void setHeavyweightPopups() {
        // Make tooltips and popup menus heavy weight
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    }

    /**
     * The native shell has to be disposed while the canvas peer hosting it still exists, that is,
     * before super.removeNotify.
     */
    public void removeNotify() {
        disposeOwnedResources();
        super.removeNotify();
    }

    public Dimension getMinimumSize() {
        return new Dimension(10, 10);
    }

    public Dimension getPreferredSize() {
        return new Dimension(100, 100);
    }

    public boolean isFocusable() {
        return false;
    }

    /**
     * Disposing the shell also disposes its SWT children. Automation is a separate OLE object, so
     * it is released on its own. Nulling the fields makes a second call do nothing.
     */
    protected void disposeOwnedResources() {
        if (display != null) {
            display.syncExec(new Runnable() {
                public void run() {
                    if (shell != null) {
                        shell.dispose();
                        shell = null;
                    }
                    if (automation != null) {
                        automation.dispose();
                        automation = null;
                    }
                }
            });
            display = null;
        }
    }

    /**
     * Blocks the AWT thread until the browser has been built on the SWT thread.
     */
    private void createBrowserOnSwtEventThread() {
        display = SwtEventThread.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                createBrowser();
            }
        });
    }

    private void createBrowser() {
        // The SWT shell becomes a child of the AWT canvas and fills it through FillLayout.
        shell = SWT_AWT.new_Shell(display, browserCanvas);
        shell.setLayout(new FillLayout());
        oleFrame = new OleFrame(shell, SWT.NONE);
        try {
            controlSite = new OleControlSite(oleFrame, SWT.NONE, "Shell.Explorer"); //$NON-NLS-1$
        } catch (SWTException ex) {
            // Couldn't get Explorer.
            throw new RuntimeException(I18n.getEx("UI.BrowserCreateFailed", ex.getMessage())); //$NON-NLS-1$
        }
        controlSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
        // Created after activation. Every ole* helper dispatches through this object.
        automation = new OleAutomation(controlSite);
        // display is set by now, so a URL stored before the browser existed is actually navigated
        // here.
        if (absoluteUrl != null) {
            openAbsoluteUrl(absoluteUrl);
        } else {
            openBlankPage();
        }
        // Hook for subclasses. It runs on the SWT thread after the first navigation has been
        // requested.
        addListener();
    }

    protected void addListener() {
    }

    private void oleRefresh() {
        int[] rgdispid = automation.getIDsOfNames(new String[] {"Refresh"}); //$NON-NLS-1$
        int dispIdMember = rgdispid[0];
        automation.invokeNoReply(dispIdMember);
    }

    /**
     * Returns -1 when the property yields no Variant, otherwise one of the READYSTATE_* values 0
     * to 4.
     */
    private int oleGetReadyState() {
        int result = -1;
        int[] rgdispid = automation.getIDsOfNames(new String[] {"ReadyState"}); //$NON-NLS-1$
        int dispIdMember = rgdispid[0];
        Variant rVarResult = automation.getProperty(dispIdMember);
        if (rVarResult == null) {
            return result;
        }
        result = rVarResult.getInt();
        return result;
    }

    private void oleGoBack() {
        int[] rgdispid = automation.getIDsOfNames(new String[] {"GoBack"}); //$NON-NLS-1$
        int dispIdMember = rgdispid[0];
        automation.invoke(dispIdMember);
    }

    private void oleGoForward() {
        int[] rgdispid = automation.getIDsOfNames(new String[] {"GoForward"}); //$NON-NLS-1$
        int dispIdMember = rgdispid[0];
        automation.invoke(dispIdMember);
    }

    private void oleStop() {
        int[] rgdispid = automation.getIDsOfNames(new String[] {"Stop"}); //$NON-NLS-1$
        int dispIdMember = rgdispid[0];
        automation.invoke(dispIdMember);
    }

    /**
     * Returns null when the property yields no Variant.
     */
    private String oleGetLocationURL() {
        String result = null;
        int[] rgdispid = automation.getIDsOfNames(new String[] {"LocationURL"}); //$NON-NLS-1$
        int dispIdMember = rgdispid[0];
        Variant rVarResult = automation.getProperty(dispIdMember);
        if (rVarResult == null) {
            return result;
        }
        result = rVarResult.getString();
        return result;
    }

    private void oleNavigate(
        String filename)
    {
        controlSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
        // The method ID and the ID of its URL parameter are resolved together. rgdispid[0] is
        // Navigate and rgdispid[1] names the argument, so the URL is passed as a named argument.
        int[] rgdispid = automation.getIDsOfNames(new String[] {"Navigate", "URL"}); //$NON-NLS-1$ //$NON-NLS-2$
        int dispIdMember = rgdispid[0];
        Variant[] rgvarg = new Variant[1];
        rgvarg[0] = new Variant(filename);
        int[] rgdispidNamedArgs = new int[1];
        rgdispidNamedArgs[0] = rgdispid[1];
        automation.invoke(dispIdMember, rgvarg, rgdispidNamedArgs);
    }

    public final static int READYSTATE_UNINITIALIZED = 0; // (0) Object is initializing.

    public final static int READYSTATE_LOADING = 1; // (1) Object is loading its properties.

    public final static int READYSTATE_LOADED = 2; // (2) Object has been initialized.

    public final static int READYSTATE_INTERACTIVE = 3; // (3) Object is interactive, but not all its data is available.

    public final static int READYSTATE_COMPLETE = 4; // (4) Object has received all its data.

    // All OLE events use DISPID properties.
    public final static int DISPID_READYSTATE = -525; // The object's ready state has changed.

    // Unsecured lock icon status indicator for DWebBrowserEvents2::SetSecureLockIcon
    public static final int secureLockIconUnsecure = 0; // An unsecured lock icon is displayed in the browser.

    // Mixed secure/unsecured lock icon status indicator for DWebBrowserEvents2::SetSecureLockIcon
    public static final int secureLockIconMixed = 1; // A mixed secure/unsecured lock icon is displayed in
    // the browser.

    // Secure lock icon unknown bits status indicator for DWebBrowserEvents2::SetSecureLockIcon
    public static final int secureLockIconSecureUnknownBits = 2; // A secured lock icon is displayed in the browser

    // Secure lock icon 40 bit status indicator for DWebBrowserEvents2::SetSecureLockIcon
    public static final int secureLockIconSecure40Bit = 3; // A secured lock icon and a 40-bit high security icon
    // are displayed in the browser.

    // Secure lock icon 56 bit status indicator for DWebBrowserEvents2::SetSecureLockIcon
    public static final int secureLockIconSecure56Bit = 4; // A secured lock icon and a 56-bit high security icon
    // are displayed in the browser.

    // Secure lock icon fortezza status indicator for DWebBrowserEvents2::SetSecureLockIcon
    public static final int secureLockIconSecureFortezza = 5; // A secured lock icon and a fortezza high security
    // icon are displayed in the browser.

    // Secure lock icon 128 bit status indicator for DWebBrowserEvents2::SetSecureLockIcon
    public static final int secureLockIconSecure128Bit = 6; // A secured lock icon and a 128-bit high security icon
    // are displayed in the browser.

    // **********************************************************************************************

    // DWebBrowserEvents2 event ids.

    public static final int BeforeNavigate2 = 250; // Fired before navigation occurs in the given object (window or
    // frameset element).

    public static final int NavigateComplete2 = 252; // The document being navigated to becomes visible and
    // enters the navigation stack.

    // DWebBrowserEvents event ids.

    public static final int NavigateComplete = 0x65; // A navigation operation finished, displaying the new page's
    // contents.

    public static final int StatusTextChange = 0x66; // The status bar text changed.

    public static final int ProgressChange = 0x6c; // Download progress is updated.

    public static final int DownloadComplete = 0x68; // Navigation operation stopped. That is, it either finished or
    // was stopped by the user.

    public static final int CommandStateChange = 0x69; // Enabled state of a command changed.

    public static final int DownloadBegin = 0x6a; // Download of a page started.

    public static final int NewWindow = 0x6b; // A new, hidden window is being created.

    public static final int NewWindow2 = 0xfb;

    public static final int TitleChange = 0x71; // The document title changed.

    public static final int FrameBeforeNavigate = 0xc8; // Same as BeforeNavigate except that it is fired for
    // framesets.

    public static final int FrameNavigateComplete = 0xc9; // Same as NavigateComplete except that it is fired for
    // framesets.

    public static final int FrameNewWindow = 0xcc; // Same as NewWindow except that it is fired for framesets.

    public static final int Quit = 0x67; // Fired when the application is quitting.

    public static final int WindowMove = 0x6d; // The window or frameset position changed.

    public static final int WindowResize = 0x6e; // The window or frameset size changed.

    public static final int WindowActivate = 0x6f; // A document window is being activated.

    public static final int PropertyChange = 0x70; // Property was changed.

    public static final int SetSecureLockIcon = 0x10d; // Secure lock icon changes.
}
