/*
 * Drives a CpeControllerApplet, which gets no policyUrl, through a page that primes policies by
 * namespace, shows one at a time, saves them all with one post, rolls back and disposes. The
 * helpers fix the order tests must follow: load waits for appletStarted, prime waits until
 * primeComplete has been called a running total of times, and show waits until the shown CpePanel
 * carries the namespace asked for. Edits go through AppletPage.retype on the panel show returned.
 * The second test follows a plug-in's Add button into a separate viewer frame and checks the
 * support document that reaches the server.
 */
package net.talvomex.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JTextField;

import net.talvomex.gui.DialogRunner;

import org.junit.After;
import org.junit.Test;

/**
 * CpeControllerApplet in a page that primes several policies, shows one at a time and saves them
 * all in one post; plug-ins save support documents to the server.
 */
public class CpeControllerAppletTest {

    private final CpeControllerApplet applet = new CpeControllerApplet();

    private AppletPage page;

    @After
    public void leavePage() throws Exception {
        if (page != null) {
            page.close();
        }
    }

    /** Loads the page (it gives no policyUrl) and waits for the applet to start. */
    private void load() throws Exception {
        // With singlePostSave=true the first test expects a single saveComplete after two policies
        // were edited; saves go to the server's /save path.
        page = new AppletPage(applet, new String[] { "relativeOutputUrl=${server}/save", "singlePostSave=true" });
        page.waitForCalls("appletStarted", 1);
    }

    /** The page primes a policy and waits until it is primed. */
    private void prime(String policy, String namespace, int primed) throws Exception {
        // primed is the running total of primeComplete calls expected so far, not a count for this
        // policy: a second prime in the same test passes 2.
        applet.primePolicy(namespace, page.server.getUrl("/policies/" + policy), "");
        page.waitForCalls("primeComplete", primed);
    }

    /** The page shows a policy. */
    private CpePanel show(final String namespace) throws Exception {
        applet.showPolicy(namespace);
        // Showing happens later, so the content pane is polled until its shown panel names the
        // requested namespace; the panel of the policy shown before does not satisfy the
        // condition.
        AppletPage.waitFor("the policy shows", new AppletPage.Condition() {
            public boolean holds() {
                CpePanel shown = AppletPage.shownPanel(applet.getContentPane());
                return shown != null && shown.getPolicyDescriptor().getNamespace().equals(namespace);
            }
        });
        // Looked up again after the wait instead of being carried out of the condition.
        return AppletPage.shownPanel(applet.getContentPane());
    }

    @Test
    public void primesShowsSavesInOnePostValidatesRollsBackAndDisposes() throws Exception {
        load();
        prime("Demo.xml", AppletPage.DEMO_NS, 1);
        prime("ESPlugin.xml", AppletPage.ESPLUGIN_NS, 2);

        CpePanel demo = show(AppletPage.DEMO_NS);
        AppletPage.retype(demo, "first", "renamed");
        final CpePanel scanner = show(AppletPage.ESPLUGIN_NS);
        AppletPage.select(scanner, "Accounts");
        // On the scanner policy's Accounts page the value HQ is retyped as Branch, while Demo's
        // edit is still unsaved.
        AppletPage.retype(scanner, "HQ", "Branch");
        assertTrue(applet.hasUnsavedChanges(AppletPage.DEMO_NS));
        assertTrue(applet.hasUnsavedChanges(AppletPage.ESPLUGIN_NS));
        assertTrue(applet.validatePolicies());

        // Both edited policies go out in this one call.
        applet.savePolicies();
        page.waitForCalls("saveComplete", 1);
        String savedDemo = page.get("/policies/Demo.xml");
        String savedScanner = page.get("/policies/ESPlugin.xml");
        assertTrue(savedDemo, savedDemo.indexOf("name='renamed'") > 0);
        assertTrue(savedScanner, savedScanner.indexOf("Site='Branch'") > 0);
        // Two policies changed yet one saveComplete arrived, so one post carried both.
        assertEquals("one post, one answer", 1, page.calls("saveComplete").size());
        assertFalse(applet.hasUnsavedChanges());

        // an unsaved change is rolled back: the policy is primed again from the server
        AppletPage.retype(show(AppletPage.DEMO_NS), "renamed", "discarded");
        assertTrue(applet.hasUnsavedChanges());
        // The end of the rollback is signalled by rollbackComplete; afterwards a new panel object
        // shows, checked by assertNotSame against the panel from before the save.
        applet.rollback();
        page.waitForCalls("rollbackComplete", 1);
        assertFalse(applet.hasUnsavedChanges());
        CpePanel reloaded = show(AppletPage.DEMO_NS);
        assertNotSame(demo, reloaded);
        AppletPage.retype(reloaded, "renamed", "renamed"); // fails unless the saved name shows

        // a disposed policy is gone until primed again
        show(AppletPage.ESPLUGIN_NS);
        // Disposing the shown policy leaves the content pane with no shown panel.
        applet.disposePolicy(AppletPage.ESPLUGIN_NS);
        AppletPage.waitFor("the policy is disposed", new AppletPage.Condition() {
            public boolean holds() {
                return AppletPage.shownPanel(applet.getContentPane()) == null;
            }
        });
        // showPolicy on a disposed namespace shows nothing: after idle returns, the pane still has
        // no panel.
        applet.showPolicy(AppletPage.ESPLUGIN_NS);
        AppletPage.idle();
        assertNull(AppletPage.shownPanel(applet.getContentPane()));
    }

    @Test
    public void supportDocumentSavedByThePolicyViewerReachesTheServer() throws Exception {
        load();
        prime("ESPlugin.xml", AppletPage.ESPLUGIN_NS, 1);
        CpePanel scanner = show(AppletPage.ESPLUGIN_NS);
        AppletPage.select(scanner, "Sub-Policies");
        // Add on the Sub-Policies page opens the policy viewer in a frame of its own.
        AppletPage.press(scanner, "Add");

        // the viewer's window with a new assessment policy
        JFrame viewer = null;
        // The viewer is taken to be a showing JFrame other than the page host's frame; if several
        // match, the last in Window.getWindows order is kept.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].isShowing() && windows[i] instanceof JFrame && windows[i] != page.host.getFrame()) {
                viewer = (JFrame) windows[i];
            }
        }
        assertTrue("the policy viewer opens", viewer != null);
        final JTextField name = (JTextField) DialogRunner.find(viewer, JTextField.class, 0);
        AppletPage.onEdt(new Runnable() {
            public void run() {
                name.setText("Nightly");
                // setText fires no key events, so keyReleased is sent by hand to every key
                // listener, as typing would.
                KeyListener[] listeners = name.getKeyListeners();
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].keyReleased(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Y, 'y'));
                }
            }
        });
        AppletPage.press(viewer, "Save");

        // The document is stored under /support/assessment/ by the name typed into the viewer.
        String document = page.get("/support/assessment/Nightly.xml");
        // The stored body starts with the literal prefix shown, directly followed by the XML
        // declaration, and must also contain the document's relative path.
        assertTrue(document, document.startsWith("http://www.talvomex.net/cml/EnterpriseScanner/checks~1.0.0~<?xml"));
        assertTrue(document, document.indexOf("assessment/Nightly.xml") > 0);
    }
}
