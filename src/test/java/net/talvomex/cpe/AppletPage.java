package net.talvomex.cpe;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

import net.talvomex.gui.DialogRunner;
import net.talvomex.stubs.AppletHost;
import net.talvomex.stubs.PolicyServer;
import netscape.javascript.JSObject;

/**
 * Test support: a page that holds one applet (through the example host), served with the sample
 * data by the applets' server on the loopback address.
 */
class AppletPage {

    static final String DEMO_NS = "http://www.talvomex.net/cml/Demo";

    static final String ESPLUGIN_NS = "http://www.talvomex.net/cml/ESPlugin";

    /** What a test waits for. */
    interface Condition {
        boolean holds() throws Exception;
    }

    final PolicyServer server;

    final AppletHost host;

    /**
     * Serves the sample data and loads the page.
     * @param applet the applet
     * @param parameters the page's parameters beyond the repository and support files, as
     *        name=value; ${server} stands for the server's address
     */
    AppletPage(Applet applet, String[] parameters) throws Exception {
        server = new PolicyServer(0, new File("SchemaDev/CpeExamples"), new File("SchemaDev/cml/schemas"), new File("SupportFiles"));
        server.start();
        String base = server.getUrl("");
        Properties page = new Properties();
        page.setProperty("cmlRepository", "jar:" + base + PolicyServer.REPOSITORY_JAR + "!/");
        page.setProperty("supportFiles", base + PolicyServer.SUPPORT);
        page.setProperty("supportFileOutputUrl", base + PolicyServer.SUPPORT);
        for (int i = 0; i < parameters.length; i++) {
            int eq = parameters[i].indexOf('=');
            page.setProperty(parameters[i].substring(0, eq), parameters[i].substring(eq + 1).replace("${server}", base));
        }
        host = new AppletHost(applet, page, new URL(base + "/"));
        host.start();
    }

    /** Leaves the page and stops the server. */
    void close() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                host.getFrame().dispose();
            }
        });
        server.stop();
    }

    JSObject window() {
        return host.getWindow();
    }

    /** The calls the applet made to the page function, oldest first. */
    List calls(String name) {
        List found = new ArrayList();
        for (Iterator it = window().getCalls().iterator(); it.hasNext();) {
            JSObject.Call call = (JSObject.Call) it.next();
            if (call.getName().equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    void waitForCalls(final String name, final int count) throws Exception {
        waitFor(name + " called " + count + " times", new Condition() {
            public boolean holds() {
                return calls(name).size() >= count;
            }
        });
    }

    /** Waits up to 30 seconds, then until the event thread is idle. */
    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what, condition.holds());
        idle();
    }

    /** Waits until the event thread has carried out what was queued on it. */
    static void idle() throws Exception {
        final CountDownLatch idle = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                idle.countDown();
            }
        });
        assertTrue("the event thread goes on", idle.await(30, TimeUnit.SECONDS));
    }

    /** What the server serves at the path now. */
    String get(String path) throws Exception {
        URLConnection c = new URL(server.getUrl(path)).openConnection();
        c.setUseCaches(false);
        InputStream in = c.getInputStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        finally {
            in.close();
        }
    }

    static void onEdt(Runnable r) throws Exception {
        DialogRunner.onEdt(r);
    }

    /** The shown CpePanel in the container, null if none. */
    static CpePanel shownPanel(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (c.getComponent(i) instanceof CpePanel && c.getComponent(i).isVisible()) {
                return (CpePanel) c.getComponent(i);
            }
        }
        return null;
    }

    /** Selects the navigation tree's node with the label, as a click does. */
    static void select(final CpePanel panel, final String label) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JTree tree = panel.getTree();
                TreePath path = tree.getNextMatch(label, 0, Position.Bias.Forward);
                tree.setSelectionPath(path);
            }
        });
    }

    /** Types into the text field that shows the text, and leaves it, as a user does. */
    static void retype(final Container c, final String text, final String newText) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JTextField field = null;
                for (int i = 0; field == null; i++) {
                    JTextField f = (JTextField) DialogRunner.find(c, JTextField.class, i);
                    if (f == null) {
                        fail("no field shows " + text);
                    }
                    if (text.equals(f.getText()) && f.isShowing()) {
                        field = f;
                    }
                }
                DialogRunner.type(field, newText);
            }
        });
    }

    /** Waits for a modal dialog to show; the test answers it. */
    static JDialog waitForDialog() throws Exception {
        JDialog dialog = DialogRunner.waitForDialog(JDialog.class);
        assertTrue("a dialog shows", dialog != null);
        idle();
        return dialog;
    }

    /** Presses the button with the text in the container. */
    static void press(final Container c, final String text) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Component button = DialogRunner.button(c, text);
                assertTrue("button " + text, button != null);
                DialogRunner.button(c, text).doClick();
            }
        });
    }
}
