/*
 * Example host for the applets CpeApplet and CpeControllerApplet. It plays the browser's Java
 * plug-in (the applet's AppletStub and AppletContext) and the web page (the applet's parameters,
 * the page's JavaScript through the netscape.javascript stand-in, and the page's buttons), none of
 * which is available. Written from the applets' calls; not the browser vendor's code.
 */
package net.talvomex.stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import net.talvomex.cpe.CpeApplet;
import net.talvomex.cpe.CpeControllerApplet;
import netscape.javascript.JSObject;

/**
 * Shows an applet in a JFrame as a page would: the page's parameters come from a properties file
 * or name=value arguments, the page's JavaScript functions print what the applet tells the page,
 * and a row of buttons above the applet makes the page's calls into it.
 * <p>
 * Run: <code>AppletHost CpeApplet|CpeControllerApplet [--server http://host:port] [page.properties]
 * [name=value ...]</code>. Without --server a {@link PolicyServer} is started in this process on
 * the sample folders (SchemaDev/CpeExamples, SchemaDev/cml/schemas, SupportFiles). In every value,
 * <code>${server}</code> stands for the server's address. The parameters default to the server's
 * repository jar, support files and, for CpeApplet, the policy Demo.xml. For CpeControllerApplet
 * the host parameter <code>policies</code> (policy files on the server, comma separated) names
 * the policies the page primes one after the other once the applet has started; width and height
 * give the frame's size.
 */
public class AppletHost implements AppletStub, AppletContext {

    /** The page's functions that only report what the applet told the page. */
    private static final String[] CALLBACKS = { "appletStarted", "primeComplete", "rollbackComplete",
            "rollbackPolicyComplete", "policyChanged", "saveComplete", "showPolicySummary", "saveCMLPolicy" };

    private final Applet applet;

    private final Properties parameters;

    private final URL documentBase;

    private final JSObject window = new JSObject();

    private final JPanel pageButtons = new JPanel();

    private JFrame frame;

    /**
     * @param applet the applet
     * @param parameters the page's applet parameters
     * @param documentBase the address of the page
     */
    public AppletHost(Applet applet, Properties parameters, URL documentBase) {
        this.applet = applet;
        this.parameters = parameters;
        this.documentBase = documentBase;
        for (int i = 0; i < CALLBACKS.length; i++) {
            final String name = CALLBACKS[i];
            window.define(name, new JSObject.Function() {
                public Object call(Object[] args) {
                    System.out.println("page: " + name + (args == null ? "[]" : Arrays.asList(args).toString()));
                    return null;
                }
            });
        }
    }

    /**
     * @return the page's window, on which the page's functions are defined and the applet's calls recorded
     */
    public JSObject getWindow() {
        return window;
    }

    /**
     * @return the frame that shows the page, null before {@link #start()}
     */
    public JFrame getFrame() {
        return frame;
    }

    /**
     * Adds a button to the page that calls a public method of the applet by its name, as the
     * page's JavaScript does, and prints what it returns.
     * @param text the button's text
     * @param method the applet method's name
     * @param args its arguments
     */
    public void addPageButton(String text, final String method, final Object[] args) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Method[] methods = applet.getClass().getMethods();
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length) {
                        try {
                            Object result = methods[i].invoke(applet, args);
                            System.out.println("page: " + method + Arrays.asList(args) + (result == null ? "" : " = " + result));
                        }
                        catch (Exception failure) {
                            failure.printStackTrace();
                        }
                        return;
                    }
                }
            }
        });
        pageButtons.add(button);
    }

    /**
     * Loads the page: shows the applet in a frame, then calls init() and start() as the plug-in does.
     * @throws Exception if the frame cannot be shown
     */
    public void start() throws Exception {
        applet.setStub(this);
        JSObject.setWindow(applet, window);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame(applet.getClass().getName() + " - " + documentBase);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        // leaving the page
                        applet.stop();
                        applet.destroy();
                    }
                });
                frame.getContentPane().add(pageButtons, BorderLayout.NORTH);
                frame.getContentPane().add(applet, BorderLayout.CENTER);
                frame.setSize(Integer.parseInt(parameters.getProperty("width", "1000")),
                        Integer.parseInt(parameters.getProperty("height", "750")));
                frame.setVisible(true);
            }
        });
        applet.init();
        applet.start();
    }

    // AppletStub

    public boolean isActive() {
        return frame != null && frame.isDisplayable();
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return parameters.getProperty(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        // the page's layout is fixed
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return java.awt.Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    /**
     * Hands the address to the web browser (the netscape stand-in on the PATH); prints it if there is none.
     */
    public void showDocument(URL url, String target) {
        try {
            new ProcessBuilder(new String[] { "netscape", url.toString() }).inheritIO().start();
        }
        catch (IOException noBrowser) {
            System.out.println("page: show document " + url + " in " + target);
        }
    }

    public void showStatus(String status) {
        System.out.println("page: status " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return Collections.emptyIterator();
    }

    /**
     * Plays the page of CpeControllerApplet: once the applet has started, primes the policies one
     * after the other (the applet acts on the latest request only), then shows the first.
     * @param controller the applet
     * @param policyUrls the policies' addresses
     * @throws Exception if a policy cannot be read for its namespace
     */
    public void primeInTurn(final CpeControllerApplet controller, List policyUrls) throws Exception {
        final LinkedList primes = new LinkedList();
        for (Iterator it = policyUrls.iterator(); it.hasNext();) {
            String url = (String) it.next();
            primes.add(new String[] { namespaceOf(url), url });
        }
        final String first = primes.isEmpty() ? null : ((String[]) primes.getFirst())[0];
        JSObject.Function next = new JSObject.Function() {
            public synchronized Object call(Object[] args) {
                if (!primes.isEmpty()) {
                    String[] prime = (String[]) primes.removeFirst();
                    System.out.println("page: primePolicy[" + prime[0] + ", " + prime[1] + "]");
                    controller.primePolicy(prime[0], prime[1], "");
                }
                else if (first != null) {
                    controller.showPolicy(first);
                }
                return null;
            }
        };
        window.define("appletStarted", next);
        window.define("primeComplete", next);
    }

    /**
     * @return the namespace of the policy's root element, as the page knows it
     */
    private static String namespaceOf(String policyUrl) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(policyUrl).getDocumentElement().getNamespaceURI();
    }

    /**
     * Runs an applet in a page.
     * @param args CpeApplet or CpeControllerApplet, then [--server address] [file.properties] [name=value ...]
     * @throws Exception if the page cannot be shown
     */
    public static void main(String[] args) throws Exception {
        boolean controller = args.length > 0 && args[0].endsWith("CpeControllerApplet");
        String server = null;
        Properties page = new Properties();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--server") && i + 1 < args.length) {
                server = args[++i];
            }
            else if (args[i].indexOf('=') > 0) {
                page.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            }
            else {
                InputStream in = new FileInputStream(args[i]);
                page.load(in);
                in.close();
            }
        }
        if (server == null) {
            PolicyServer policyServer = new PolicyServer(0, new File("SchemaDev/CpeExamples"), new File("SchemaDev/cml/schemas"),
                    new File("SupportFiles"));
            policyServer.start();
            server = policyServer.getUrl("");
        }
        Properties parameters = new Properties();
        parameters.setProperty("cmlRepository", "jar:${server}" + PolicyServer.REPOSITORY_JAR + "!/");
        parameters.setProperty("supportFiles", "${server}" + PolicyServer.SUPPORT);
        parameters.setProperty("supportFileOutputUrl", "${server}" + PolicyServer.SUPPORT);
        if (controller) {
            parameters.setProperty("relativeOutputUrl", "${server}/save");
            parameters.setProperty("singlePostSave", "true");
            parameters.setProperty("policies", "Demo.xml,ESPlugin.xml");
        }
        else {
            parameters.setProperty("policyUrl", "${server}" + PolicyServer.POLICIES + "Demo.xml");
            parameters.setProperty("outputUrl", "${server}" + PolicyServer.POLICIES + "Demo.xml");
        }
        parameters.putAll(page);
        for (Enumeration e = parameters.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            parameters.setProperty(name, parameters.getProperty(name).replace("${server}", server));
        }
        System.out.println("AppletHost: page parameters " + parameters);

        final Applet applet = controller ? (Applet) new CpeControllerApplet() : new CpeApplet();
        AppletHost host = new AppletHost(applet, parameters, new URL(server + "/"));
        if (controller) {
            List urls = new ArrayList();
            String[] files = parameters.getProperty("policies").split(",");
            for (int i = 0; i < files.length; i++) {
                String url = server + PolicyServer.POLICIES + files[i].trim();
                urls.add(url);
                host.addPageButton("Show " + files[i].trim(), "showPolicy", new Object[] { namespaceOf(url) });
            }
            host.primeInTurn((CpeControllerApplet) applet, urls);
        }
        host.addPageButton("Save", controller ? "savePolicies" : "savePolicy", new Object[0]);
        host.addPageButton("Validate", "validatePolicies", new Object[0]);
        host.addPageButton("Unsaved changes?", "hasUnsavedChanges", new Object[0]);
        if (controller) {
            host.addPageButton("Roll back", "rollback", new Object[0]);
        }
        host.start();
    }
}
