/*
 * Stand-in for the web server the applets (CpeApplet, CpeControllerApplet) are served from and
 * save to, which is not available. Written from the requests of RemotePolicyDataStore,
 * RemoteJointPolicyDataStore, RemoteSchemaDataStore and RemoteSupportDocumentDataStore.
 */
package net.talvomex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A small HTTP server on the loopback address. It serves
 * <ul>
 * <li><code>/policies/&lt;file&gt;</code>: the policies of the policy folder (the applets' policyUrl, and
 * for one policy also its outputUrl);</li>
 * <li><code>/cml.jar</code>: the CML repository folder as a jar, made when asked for (cmlRepository
 * <code>jar:http://127.0.0.1:&lt;port&gt;/cml.jar!/</code>);</li>
 * <li><code>/support/&lt;path&gt;</code>: the support files folder (supportFiles and
 * supportFileOutputUrl).</li>
 * </ul>
 * A POST to <code>/support/&lt;path&gt;</code> (body <code>content=</code> and the raw bytes) stores a
 * support document there. A POST anywhere else is a policy save, form encoded: one policy
 * (<code>content</code>) or several (<code>content0</code>, <code>content1</code>, ..., each with its
 * <code>timestamp</code>, and its <code>Namespace</code> and <code>schemaVersion</code> when the
 * applet has no outputUrl). One policy posted to a <code>/policies/</code> path is stored there;
 * otherwise each policy replaces the served policy of its namespace. What is stored is what later
 * requests get. Every save is answered with the save reply, "OK" unless set otherwise; a policy
 * is stored only when the reply is OK.
 */
public class PolicyServer {

    /** Path of the policies. */
    public static final String POLICIES = "/policies/";

    /** Path of the CML repository jar. */
    public static final String REPOSITORY_JAR = "/cml.jar";

    /** Path of the support files. */
    public static final String SUPPORT = "/support/";

    private static final String CONTENT = "content";

    private final File policyFolder;

    private final File repositoryFolder;

    private final File supportFolder;

    /** What was posted, by path. */
    private final Map stored = Collections.synchronizedMap(new HashMap());

    private final HttpServer server;

    private final ExecutorService executor;

    private volatile String saveReply = "OK";

    /**
     * Opens the server's port; {@link #start()} starts serving.
     * @param port the port, 0 for any free one
     * @param policyFolder the folder of the policies
     * @param repositoryFolder the CML repository folder
     * @param supportFolder the support files folder
     * @throws IOException if the port cannot be opened
     */
    public PolicyServer(int port, File policyFolder, File repositoryFolder, File supportFolder) throws IOException {
        this.policyFolder = policyFolder;
        this.repositoryFolder = repositoryFolder;
        this.supportFolder = supportFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                }
                finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "PolicyServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
    }

    /**
     * Starts serving.
     */
    public void start() {
        server.start();
    }

    /**
     * Stops serving and closes the port.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * @param path a path on the server, such as "/policies/demo.xml"
     * @return its http URL
     */
    public String getUrl(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    /**
     * @param reply the reply to every save from now on; a first line other than "OK" means the save failed
     */
    public void setSaveReply(String reply) {
        saveReply = reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.indexOf("..") >= 0) {
            reply(exchange, 404, "Not found: " + path);
        }
        else if ("GET".equals(exchange.getRequestMethod())) {
            byte[] body = load(path);
            if (body == null) {
                reply(exchange, 404, "Not found: " + path);
            }
            else {
                exchange.getResponseHeaders().set("Content-Type", contentType(path));
                send(exchange, 200, body);
            }
        }
        else if ("POST".equals(exchange.getRequestMethod())) {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith(SUPPORT)) {
                saveSupportDocument(exchange, path, body);
            }
            else {
                savePolicies(exchange, path, body);
            }
        }
        else {
            reply(exchange, 405, "Method not allowed: " + exchange.getRequestMethod());
        }
    }

    /**
     * @return what the path serves: what was posted to it, else the file or the jar; null if nothing
     */
    private byte[] load(String path) throws IOException {
        byte[] body = (byte[]) stored.get(path);
        if (body != null) {
            return body;
        }
        if (path.equals(REPOSITORY_JAR)) {
            return repositoryJar();
        }
        File file = null;
        if (path.startsWith(POLICIES)) {
            file = new File(policyFolder, path.substring(POLICIES.length()));
        }
        else if (path.startsWith(SUPPORT)) {
            file = new File(supportFolder, path.substring(SUPPORT.length()));
        }
        return file != null && file.isFile() ? readAll(new FileInputStream(file)) : null;
    }

    private void saveSupportDocument(HttpExchange exchange, String path, byte[] body) throws IOException {
        byte[] prefix = (CONTENT + "=").getBytes(StandardCharsets.UTF_8);
        if (body.length < prefix.length || !Arrays.equals(prefix, Arrays.copyOf(body, prefix.length))) {
            reply(exchange, 400, "Expected content=");
            return;
        }
        stored.put(path, Arrays.copyOfRange(body, prefix.length, body.length));
        System.out.println("PolicyServer: stored support document " + path);
        reply(exchange, 200, "OK");
    }

    private void savePolicies(HttpExchange exchange, String path, byte[] body) throws IOException {
        Map fields = new HashMap();
        String[] pairs = new String(body, StandardCharsets.UTF_8).split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                fields.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
            }
        }
        // policies by path; only content is URL encoded, timestamp and Namespace go as they are
        Map policies = new LinkedHashMap();
        try {
            if (fields.containsKey(CONTENT)) {
                String xml = URLDecoder.decode((String) fields.get(CONTENT), "UTF-8");
                String target = path.startsWith(POLICIES) ? path : pathOf(namespace(xml, (String) fields.get("Namespace")));
                policies.put(target, xml);
            }
            for (int i = 0; fields.containsKey(CONTENT + i); i++) {
                String xml = URLDecoder.decode((String) fields.get(CONTENT + i), "UTF-8");
                policies.put(pathOf(namespace(xml, (String) fields.get("Namespace" + i))), xml);
            }
        }
        catch (Exception e) {
            reply(exchange, 400, "Bad policy save: " + e.getMessage());
            return;
        }
        if (policies.isEmpty()) {
            reply(exchange, 400, "No content posted");
            return;
        }
        String reply = saveReply;
        if ("OK".equalsIgnoreCase(reply.split("\n", 2)[0].trim())) {
            for (Iterator it = policies.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                stored.put(e.getKey(), ((String) e.getValue()).getBytes(StandardCharsets.UTF_8));
                System.out.println("PolicyServer: stored policy " + e.getKey());
            }
        }
        reply(exchange, 200, reply);
    }

    /**
     * @param xml a policy
     * @param posted the namespace posted with it, or null
     * @return the posted namespace, else the namespace of the policy's root element
     */
    private static String namespace(String xml, String posted) throws Exception {
        if (posted != null) {
            return posted;
        }
        return namespaceOf(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String namespaceOf(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        String ns = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement().getNamespaceURI();
        return ns == null ? "" : ns;
    }

    /**
     * @return the path of the served policy of the namespace (stored ones first, then the
     *         folder's by name); for a new namespace a path named after its last part
     */
    private String pathOf(String namespace) throws IOException {
        List paths = new ArrayList(new TreeSet(stored.keySet()));
        String[] names = policyFolder.isDirectory() ? policyFolder.list() : new String[0];
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            if (names[i].endsWith(".xml")) {
                paths.add(POLICIES + names[i]);
            }
        }
        for (Iterator it = paths.iterator(); it.hasNext();) {
            String path = (String) it.next();
            if (path.startsWith(POLICIES)) {
                try {
                    if (namespace.equals(namespaceOf(load(path)))) {
                        return path;
                    }
                }
                catch (Exception notAPolicy) {
                    // skipped
                }
            }
        }
        return POLICIES + namespace.substring(namespace.lastIndexOf('/') + 1) + ".xml";
    }

    /**
     * @return the repository folder as a jar, its entries named by their paths in the folder
     */
    private byte[] repositoryJar() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes);
        addEntries(jar, repositoryFolder, "");
        jar.close();
        return bytes.toByteArray();
    }

    private static void addEntries(JarOutputStream jar, File folder, String prefix) throws IOException {
        String[] names = folder.list();
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            if (file.isDirectory()) {
                jar.putNextEntry(new JarEntry(prefix + names[i] + "/"));
                jar.closeEntry();
                addEntries(jar, file, prefix + names[i] + "/");
            }
            else {
                jar.putNextEntry(new JarEntry(prefix + names[i]));
                jar.write(readAll(new FileInputStream(file)));
                jar.closeEntry();
            }
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".xml") || path.endsWith(".xsd")) {
            return "text/xml";
        }
        if (path.endsWith(".jar")) {
            return "application/java-archive";
        }
        if (path.endsWith(".html") || path.endsWith(".htm")) {
            return "text/html";
        }
        return "application/octet-stream";
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        send(exchange, status, (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        }
        finally {
            in.close();
        }
    }

    /**
     * Runs the server until the process is stopped.
     * @param args [port [policy folder [CML repository folder [support files folder]]]]; port 0
     *        (the default) takes any free port; the folders default to SchemaDev/CpeExamples,
     *        SchemaDev/cml/schemas and SupportFiles
     * @throws Exception if the server cannot start
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PolicyServer server = new PolicyServer(port, new File(args.length > 1 ? args[1] : "SchemaDev/CpeExamples"),
                new File(args.length > 2 ? args[2] : "SchemaDev/cml/schemas"),
                new File(args.length > 3 ? args[3] : "SupportFiles"));
        server.start();
        System.out.println("PolicyServer serving; applet parameters:");
        System.out.println("  policyUrl / outputUrl   " + server.getUrl(POLICIES) + "<policy file>");
        System.out.println("  relativeOutputUrl       " + server.getUrl("/save"));
        System.out.println("  cmlRepository           jar:" + server.getUrl(REPOSITORY_JAR) + "!/");
        System.out.println("  supportFiles            " + server.getUrl(SUPPORT));
        System.out.println("  supportFileOutputUrl    " + server.getUrl(SUPPORT));
        new CountDownLatch(1).await();
    }
}
