/*
 * Drives a CpeApplet inside an AppletPage and checks what reaches the page's JavaScript functions
 * and the server. Each test builds the page through load, which passes one URL as both policyUrl
 * and outputUrl, and then polls until the applet has a CpePanel. Assertions read the calls the
 * page recorded, by function name, and the document the server stored, by path. The After method
 * closes the page only if a test got as far as creating one.
 */
package net.talvomex.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import net.talvomex.gui.DialogRunner;
import netscape.javascript.JSObject;

import org.junit.After;
import org.junit.Test;

/**
 * CpeApplet in a page: it loads its policy from the server, saves it back there and tells the
 * page; JavaScript fields call the page.
 */
public class CpeAppletTest {

    /**
     * A fresh applet for each test, since JUnit 4 creates a new instance of the class for every
     * test method.
     */
    private final CpeApplet applet = new CpeApplet();

    /**
     * Stays null when a test fails before load has built the page, which is why leavePage checks
     * it.
     */
    private AppletPage page;

    @After
    public void leavePage() throws Exception {
        if (page != null) {
            page.close();
        }
    }

    private void load(String policy, boolean debug) throws Exception {
        // The ${server} placeholder is kept as written, and the same value goes into both
        // parameters, so a save writes to the path the policy came from; the first test reads it
        // back as /policies/Demo.xml.
        String url = "${server}/policies/" + policy;
        // The two arrays differ only in the debug=true entry.
        page = new AppletPage(applet, debug ? new String[] { "policyUrl=" + url, "outputUrl=" + url, "debug=true" }
                : new String[] { "policyUrl=" + url, "outputUrl=" + url });
        // The panel is built after the page starts, so the test polls for it rather than asserting
        // right after construction.
        AppletPage.waitFor("the policy shows", new AppletPage.Condition() {
            public boolean holds() {
                return applet.getCpePanel() != null;
            }
        });
    }

    @Test
    public void editedPolicyIsSavedToTheServerAndThePageIsTold() throws Exception {
        load("Demo.xml", true);
        AppletPage.retype(applet.getContentPane(), "first", "renamed");
        // One edit is enough for one policyChanged call, whose first argument is the edited
        // policy's namespace.
        page.waitForCalls("policyChanged", 1);
        assertEquals(AppletPage.DEMO_NS, ((JSObject.Call) page.calls("policyChanged").get(0)).getArguments()[0]);
        assertTrue(applet.hasUnsavedChanges());

        applet.savePolicy();
        page.waitForCalls("saveComplete", 1);
        assertEquals("OK", ((JSObject.Call) page.calls("saveComplete").get(0)).getArguments()[0]);
        // The saved text doubles as the assertion message, so a failure shows what the server
        // received.
        String saved = page.get("/policies/Demo.xml");
        assertTrue(saved, saved.indexOf("name='renamed'") > 0);
        assertFalse(applet.hasUnsavedChanges());
        assertTrue(applet.validatePolicies());
        // the timestamp posted with a save: the date, then the hour of the day
        String timestamp = ((RemotePolicyDataStore) applet.getDataStoreCoordinator().getMasterPolicyDataStore()).getTimeStamp();
        // Only the first 13 characters are compared: four year digits, a dot, two month digits, a
        // dot, two day digits, the bar and two hour digits.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd|HH").format(new Date()), timestamp.substring(0, 13));
    }

    @Test
    public void serverAnswerOtherThanOkShowsTheSaveErrorAndKeepsTheChanges() throws Exception {
        load("Demo.xml", false);
        // a page without saveComplete: the applet itself shows the server's answer
        JSObject.setWindow(applet, new JSObject());
        // The next save is answered with this text instead of OK.
        page.server.setSaveReply("Refused: quota exceeded");
        AppletPage.retype(applet.getContentPane(), "first", "renamed");

        applet.savePolicy();
        // The server's reply is shown in the dialog's first JTextArea.
        final JDialog dialog = AppletPage.waitForDialog();
        assertEquals("Refused: quota exceeded", ((JTextArea) DialogRunner.find(dialog, JTextArea.class, 0)).getText());
        // The default button is clicked on the event thread, where Swing components are meant to
        // be touched.
        AppletPage.onEdt(new Runnable() {
            public void run() {
                dialog.getRootPane().getDefaultButton().doClick();
            }
        });
        // Both conditions are polled together: the dialog has gone and the refused save has left
        // the changes unsaved.
        AppletPage.waitFor("the save ends", new AppletPage.Condition() {
            public boolean holds() {
                return !dialog.isShowing() && applet.hasUnsavedChanges();
            }
        });
        assertTrue(page.get("/policies/Demo.xml").indexOf("renamed") < 0);
    }

    @Test
    public void javascriptFunctionFieldCallsThePageFunction() throws Exception {
        load("Plugins.xml", false);
        AppletPage.select(applet.getCpePanel(), "Links and Labels");
        // A one-element array lets the anonymous Runnable hand its result back to the test.
        final JButton[] button = new JButton[1];
        AppletPage.onEdt(new Runnable() {
            public void run() {
                // Walks the applet's buttons by index until one is named javascriptCallbackButton;
                // a null from find ends the walk with button[0] still null, which the assertion
                // below then reports.
                for (int i = 0; button[0] == null; i++) {
                    JButton b = (JButton) DialogRunner.find(applet.getContentPane(), JButton.class, i);
                    if (b == null || "javascriptCallbackButton".equals(b.getName())) {
                        button[0] = b;
                        break;
                    }
                }
            }
        });
        assertTrue("the field's button shows", button[0] != null && button[0].isShowing());
        assertEquals("Summary", button[0].getText());

        AppletPage.onEdt(new Runnable() {
            public void run() {
                button[0].doClick();
            }
        });
        // Checked without waitForCalls, so the call must already be recorded when onEdt returns.
        List calls = page.calls("showPolicySummary");
        assertEquals(1, calls.size());
        assertEquals(0, ((JSObject.Call) calls.get(0)).getArguments().length);
    }
}
