package net.talvomex.stubs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applets' server over plain HTTP: it serves its folders, and what the applets post is what
 * the next load gets.
 */
public class PolicyServerTest {

    private static final String POLICY_A = "<a:policy xmlns:a=\"urn:test:A\"/>";

    private static final String POLICY_B = "<b:policy xmlns:b=\"urn:test:B\"/>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PolicyServer server;

    @Before
    public void startServer() throws IOException {
        File policies = folder.newFolder("policies");
        File repository = folder.newFolder("schemas");
        File support = folder.newFolder("support");
        write(new File(policies, "a.xml"), POLICY_A);
        write(new File(policies, "b.xml"), POLICY_B);
        new File(repository, "Demo").mkdir();
        write(new File(repository, "Demo/Demo1_0_0.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>");
        write(new File(support, "doc.txt"), "support");
        server = new PolicyServer(0, policies, repository, support);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void servesFilesAndTheRepositoryAsAJar() throws IOException {
        assertEquals(POLICY_A, get(server.getUrl("/policies/a.xml")));
        assertEquals("support", get(server.getUrl("/support/doc.txt")));
        assertEquals("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>",
                get("jar:" + server.getUrl("/cml.jar") + "!/Demo/Demo1_0_0.xsd"));
        assertEquals(404, ((HttpURLConnection) new URL(server.getUrl("/policies/none.xml")).openConnection()).getResponseCode());
    }

    @Test
    public void policyPostedToItsUrlIsLoadedNext() throws IOException {
        String changed = "<a:policy xmlns:a=\"urn:test:A\" changed=\"yes\"/>";
        assertEquals("OK\n", post(server.getUrl("/policies/a.xml"), "timestamp=2024.01.01|01:02:03:4|UTC&content="
                + URLEncoder.encode("<?xml version='1.0' encoding='UTF-8'?>", "UTF-8") + URLEncoder.encode(changed, "UTF-8")));
        assertEquals("<?xml version='1.0' encoding='UTF-8'?>" + changed, get(server.getUrl("/policies/a.xml")));
    }

    @Test
    public void jointPostReplacesThePolicyOfEachNamespace() throws IOException {
        String a = "<a:policy xmlns:a=\"urn:test:A\" n=\"1\"/>";
        String b = "<b:policy xmlns:b=\"urn:test:B\" n=\"2\"/>";
        post(server.getUrl("/save"), "timestamp0=t&Namespace0=urn:test:B&schemaVersion0=1.0.0&content0=" + URLEncoder.encode(b, "UTF-8")
                + "&timestamp1=t&content1=" + URLEncoder.encode(a, "UTF-8"));
        assertEquals(a, get(server.getUrl("/policies/a.xml")));
        assertEquals(b, get(server.getUrl("/policies/b.xml")));
    }

    @Test
    public void policyIsNotStoredWhenTheReplyIsAnError() throws IOException {
        server.setSaveReply("ERROR\nserver refused");
        assertEquals("ERROR\nserver refused\n", post(server.getUrl("/policies/a.xml"), "content=" + URLEncoder.encode(POLICY_B, "UTF-8")));
        assertEquals(POLICY_A, get(server.getUrl("/policies/a.xml")));
    }

    @Test
    public void supportDocumentPostIsLoadedNext() throws IOException {
        byte[] raw = { 'x', '&', '%', 0, (byte) 0xff };
        byte[] body = new byte[8 + raw.length];
        System.arraycopy("content=".getBytes(StandardCharsets.UTF_8), 0, body, 0, 8);
        System.arraycopy(raw, 0, body, 8, raw.length);
        URLConnection c = new URL(server.getUrl("/support/new/doc.bin")).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
        c.getInputStream().close();
        assertEquals(new String(raw, StandardCharsets.ISO_8859_1),
                new String(read(new URL(server.getUrl("/support/new/doc.bin")).openStream()), StandardCharsets.ISO_8859_1));
    }

    private static String post(String url, String body) throws IOException {
        URLConnection c = new URL(url).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
    }

    private static String get(String url) throws IOException {
        URLConnection c = new URL(url).openConnection();
        c.setUseCaches(false);
        return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        }
        finally {
            in.close();
        }
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
