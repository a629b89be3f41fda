package net.talvomex.cpe.view;

import net.talvomex.cpe.RelativeUrlTranslator;

import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleListener;

/**
 * HeavyBrowserPanel which opens all external links in a new window, and allows
 * the local file/internal links to be rendered directly, but only for MicroSoft
 * Windows.
 */
public class ExternalHeavyBrowserPanel extends HeavyBrowserPanel
{

    /**
     * Pass a URLTranslator via the super constructor.
     * @param inTranslator A URLTranslator to be used to do internal resolution
     * of relative links (usually images).
     * @param baseUrl the base URL of the root of this browser.
     */
    public ExternalHeavyBrowserPanel(RelativeUrlTranslator inTranslator, String baseUrl)
    {
        // Only the translator and base URL are stored here; the link handling is installed through
        // addListener.
        super(inTranslator, baseUrl);
    }

    /**
     * Adds all the necessary Listeners to the OleControlSite to manage the
     * links properly, internal and external.
     */
    protected void addListener()
    {
        // Add an event listener so we
        // can intercept navigation to links
        controlSite.addEventListener( BeforeNavigate2 , new OleListener()
        {
            public void handleEvent(OleEvent event)
            {
                try
                {
                    // Argument 1 is read as the target URL of the navigation. Any link that
                    // isExternalLink rejects is never cancelled, so it renders in this browser.
                    String link = event.arguments[1].getString();
                    // Check if it is an external link.
                    if (isExternalLink(link))
                    {
                        // Use the event to notify the MSHTML control that the
                        // propagation of the external link click should be
                        // canceled.
                        setCancelToTrue(event);
                        // launch external browser.
                        BrowserUtils.openExternalLink(link);
                    }

                }
                catch (Exception e)
                {
                    // Any failure, whether reading the URL, cancelling, or launching, is reported
                    // against this panel instead of being thrown into the OLE event loop.
                    BrowserUtils.showBrowserLaunchException(ExternalHeavyBrowserPanel.this, e);
                }
            }

            private void setCancelToTrue(OleEvent event)
            {
                // Argument 6 is a by-reference VARIANT. Writing into it is the only way to hand
                // the cancel flag back to the control.
                int byRef = event.arguments[6].getByRef();
                // Variant type VT_BYREF | VT_BOOL, followed by the value TRUE (-1)
                short[] type = {(short) ( COM.VT_BYREF | COM.VT_BOOL  ) };
                short[] value = {(short) -1 };
                // A VARIANT keeps its 2-byte type tag at offset 0 and its data at offset 8. The
                // tag is written here and the value at byRef+8, with 2 bytes each.
                COM.MoveMemory(byRef, type, 2);
                COM.MoveMemory(byRef+8, value, 2);
            }
        });

    }
}
