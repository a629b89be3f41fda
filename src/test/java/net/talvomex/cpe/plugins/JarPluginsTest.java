/*
 * Builds, once for the class, everything a plug-in load needs. It compiles a FileChooserSimpleType
 * subclass with javac and packs it into jars. It makes an RSA key and certificate with keytool,
 * imports the certificate into cpeKeystore under a temporary home directory, and signs one jar
 * with jarsigner. It then writes the schemas and policies that name the class. user.home is
 * pointed at that home so the verifier finds the keystore; after the class it is restored and the
 * temporary tree is deleted. The tests check which class loader made each field's type, that
 * unsigned jars and libraries are refused, and that the example plug-in rejects a missing file.
 */
package net.talvomex.cpe.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.cpe.examples.cpeplugin.FileChooserSimpleType;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.util.JarClassLoaderAndVerifier;
import net.talvomex.util.JarClassVerifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plug-in classes loaded from jars. The test makes a plug-in class, a signing key,
 * the keystore "cpeKeystore" that JarClassVerifier reads (in user.home) and the jars with the JDK's
 * tools, then a CML repository whose schemas name the class with cpe:classJar and
 * cpe:nativeClassJar. Also the example plug-in FileChooserSimpleType of the Plugins sample, and
 * PluginContext.loadLibrary refusing a library jar nobody signed.
 */
public class JarPluginsTest {

    /**
     * Fully qualified name of the compiled plug-in. The schemas name it with cpe:classname, and
     * the refusal message must contain it.
     */
    private static final String PLUGIN_CLASS = "sample.JarFileSimpleType";

    /**
     * Temporary root that holds the sources, classes, keys, fake home and policy files. Everything
     * under it is deleted after the class.
     */
    private static File dir;

    /**
     * The CML repository passed with -c. Each of its cml/<name> folders holds a schema beside the
     * jars that schema names.
     */
    private static File repository;

    /**
     * user.home as it was before setup changed it. It stays null if setup stops before that point,
     * and then teardown leaves user.home alone.
     */
    private static String userHome;

    @BeforeClass
    public static void makeJarsKeysAndRepository() throws Exception {
        dir = Files.createTempDirectory("jarplugins").toFile();
        repository = new File(dir, "repo");

        // the plug-in: a file chooser field of its own class
        File sources = new File(dir, "src/sample");
        sources.mkdirs();
        // The plug-in declares only a constructor that passes the schema element and header on, so
        // all of its behaviour is inherited from FileChooserSimpleType.
        write(new File(sources, "JarFileSimpleType.java"),
            "package sample;\n"
            + "public class JarFileSimpleType extends net.talvomex.cpe.examples.cpeplugin.FileChooserSimpleType {\n"
            + "    public JarFileSimpleType(org.jdom.Element e, net.talvomex.cpe.schema.SchemaHeader h) {\n"
            + "        super(e, h);\n"
            + "    }\n"
            + "}\n");
        File classes = new File(dir, "classes");
        classes.mkdirs();
        // Compiled against the test's own class path, so that the superclass and the org.jdom and
        // schema types resolve.
        tool("javac", new String[] {"-d", classes.getPath(), "-cp", System.getProperty("java.class.path"),
            new File(sources, "JarFileSimpleType.java").getPath()});

        File jars = new File(repository, "cml/PluginJar");
        jars.mkdirs();
        File signed = new File(jars, "signed.jar");
        jar(new File(classes, "sample/JarFileSimpleType.class"), "sample/JarFileSimpleType.class", signed);
        // unsigned.jar is copied before signing, so it holds the same class as signed.jar and
        // differs only in having no signature.
        Files.copy(signed.toPath(), new File(jars, "unsigned.jar").toPath());
        File library = new File(repository, "unsignedlib.jar");
        // The library jar holds plain text stored under the platform's library file name for
        // SPLogin. loadLibrary must refuse the jar, so the content is never used as a library.
        write(new File(dir, "lib"), "not a real library");
        jar(new File(dir, "lib"), System.mapLibraryName("SPLogin"), library);

        // the signer: its subject must name the organisation JarClassVerifier accepts
        File home = new File(dir, "home");
        home.mkdirs();
        // The common name is joined to the O= component read from the verifier's class.
        String dname = "CN=Sample Plug-ins, " + requiredOrganisation();
        // Creates an RSA key pair, valid for two days, in a PKCS12 store. Its certificate is
        // exported and imported into a JKS cpeKeystore under the fake home, and the same key then
        // signs signed.jar in place.
        tool("keytool", new String[] {"-genkeypair", "-alias", "plugins", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "2", "-dname", dname, "-keystore", new File(dir, "signer.p12").getPath(),
            "-storepass", "changeit", "-keypass", "changeit"});
        tool("keytool", new String[] {"-exportcert", "-alias", "plugins", "-file", new File(dir, "plugins.cer").getPath(),
            "-keystore", new File(dir, "signer.p12").getPath(), "-storepass", "changeit"});
        tool("keytool", new String[] {"-importcert", "-noprompt", "-alias", "plugins", "-storetype", "JKS",
            "-file", new File(dir, "plugins.cer").getPath(), "-keystore", new File(home, "cpeKeystore").getPath(),
            "-storepass", "changeit"});
        tool("jarsigner", new String[] {"-keystore", new File(dir, "signer.p12").getPath(), "-storepass", "changeit",
            signed.getPath(), "plugins"});

        // native.jar is copied after signing, so it carries the same signature. The PluginJar
        // schema names signed.jar for FromJar and native.jar for FromNativeJar.
        Files.copy(signed.toPath(), new File(jars, "native.jar").toPath());
        schema(jars, "PluginJar", "cpe:classJar=\"signed.jar\"", "cpe:nativeClassJar=\"native.jar\"");
        File unsignedDir = new File(repository, "cml/PluginJarUnsigned");
        unsignedDir.mkdirs();
        Files.copy(new File(jars, "unsigned.jar").toPath(), new File(unsignedDir, "unsigned.jar").toPath());
        // The unsigned schema names unsigned.jar with cpe:classJar for both of its types.
        schema(unsignedDir, "PluginJarUnsigned", "cpe:classJar=\"unsigned.jar\"", "cpe:classJar=\"unsigned.jar\"");

        // The old value is saved just before the change, so teardown restores it only when setup
        // got this far.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
    }

    @AfterClass
    public static void restoreUserHomeAndRemoveFiles() throws IOException {
        if (userHome != null) {
            System.setProperty("user.home", userHome);
        }
        // Reverse order puts each path before its parent directory. Files are therefore deleted
        // before the directories that hold them, and File.delete can only remove a directory once
        // it is empty.
        Files.walk(dir.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }

    /**
     * The organisation that JarClassVerifier requires in a signer's subject, read from the
     * verifier's class so that the test names none.
     */
    private static String requiredOrganisation() throws IOException {
        // The class file is read as ISO-8859-1, so every byte becomes one char and the class's
        // string constants appear as text. The first O= followed by letters and spaces is
        // returned, and the test fails if there is none.
        InputStream in = JarClassVerifier.class.getResourceAsStream("JarClassVerifier.class");
        String constants = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        in.close();
        Matcher m = Pattern.compile("O=[A-Za-z ]+").matcher(constants);
        assertTrue(m.find());
        return m.group();
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void jar(File content, String entry, File jar) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
        out.putNextEntry(new JarEntry(entry));
        out.write(Files.readAllBytes(content.toPath()));
        out.closeEntry();
        out.close();
    }

    /**
     * Runs a tool from java.home/bin, so it comes from the running JDK. Stderr is merged into
     * stdout, and the output is read to the end before waitFor so the process cannot block on a
     * full pipe. A non-zero exit fails with the command and its output as the message.
     */
    private static void tool(String name, String[] args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/" + name).getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(Arrays.asList(command) + "\n" + output, 0, process.waitFor());
    }

    /** A schema with one field whose type names the plug-in by each of the two jar attributes. */
    private static void schema(File folder, String name, String jarAttribute, String nativeAttribute) throws IOException {
        // The namespace is built from the schema name. The file name name + "1_0_0.xsd" matches
        // version 1.0.0. The policy file goes into dir, outside the repository, with Report set to
        // the sample CSV and Archive left empty.
        String ns = "http://www.talvomex.net/cml/" + name;
        write(new File(folder, name + "1_0_0.xsd"),
            "<schema xmlns=\"http://www.w3.org/2001/XMLSchema\" xmlns:cpe=\"http://www.talvomex.net/cml/cpe\"\n"
            + "        xmlns:p=\"" + ns + "\" targetNamespace=\"" + ns + "\" elementFormDefault=\"qualified\" version=\"1.0.0\">\n"
            + "  <simpleType name=\"FromJar\" cpe:classname=\"" + PLUGIN_CLASS + "\" " + jarAttribute + "><restriction base=\"string\"/></simpleType>\n"
            + "  <simpleType name=\"FromNativeJar\" cpe:classname=\"" + PLUGIN_CLASS + "\" " + nativeAttribute + "><restriction base=\"string\"/></simpleType>\n"
            + "  <complexType name=\"PolicyType\">\n"
            + "    <attribute name=\"schema-version\" type=\"normalizedString\" cpe:hidden=\"true\"/>\n"
            + "    <attribute name=\"Report\" type=\"p:FromJar\"/>\n"
            + "    <attribute name=\"Archive\" type=\"p:FromNativeJar\"/>\n"
            + "  </complexType>\n"
            + "  <element name=\"policy\" type=\"p:PolicyType\"/>\n"
            + "</schema>\n");
        write(new File(dir, name + ".xml"),
            "<policy xmlns=\"" + ns + "\" schema-version=\"1.0.0\" Report=\"SupportFiles/issues.csv\" Archive=\"\"/>\n");
    }

    /**
     * Opens a policy file from dir against the test repository given with -c, with SupportFiles
     * given with -s.
     */
    private static SamplePolicy open(String name) throws Exception {
        return new SamplePolicy(new String[] {"-b", "-c", repository.getPath(), "-s", "SupportFiles",
            new File(dir, name + ".xml").getPath()});
    }

    /**
     * Reads TypeInstance's private attribute field by reflection to reach the SimpleType that the
     * schema made for the field. This lets the tests check the type's class and class loader.
     */
    private static SimpleType typeOf(TypeInstance field) throws Exception {
        Field attribute = TypeInstance.class.getDeclaredField("attribute");
        attribute.setAccessible(true);
        return ((ComplexTypeAttribute) attribute.get(field)).type;
    }

    @Test
    public void signedJarsLoadTheirPluginClass() throws Exception {
        SamplePolicy policy = open("PluginJar");
        TypeInstance report = policy.field(".policy.Report");
        SimpleType fromJar = typeOf(report);
        // The type must be the class from the jar, loaded by JarClassLoaderAndVerifier. A missing
        // path must then be rejected by the file check the class inherits.
        assertEquals(PLUGIN_CLASS, fromJar.getClass().getName());
        assertTrue(fromJar.getClass().getClassLoader() instanceof JarClassLoaderAndVerifier);
        try {
            report.setValue("no/such/file");
            fail("the plug-in took a file that does not exist");
        } catch (ValidationException expected) {
        }

        // The type from cpe:nativeClassJar must be loaded by a URLClassLoader whose parent is the
        // system class loader.
        ClassLoader nativeLoader = typeOf(policy.field(".policy.Archive")).getClass().getClassLoader();
        assertTrue(nativeLoader instanceof URLClassLoader);
        assertSame(ClassLoader.getSystemClassLoader(), nativeLoader.getParent());
    }

    @Test
    public void unsignedJarIsRefused() throws Exception {
        try {
            // Opening the policy must throw a RuntimeException whose message names the plug-in
            // class. String.valueOf lets a null message fail the assertion instead of throwing a
            // NullPointerException.
            open("PluginJarUnsigned");
            fail("a plug-in class from an unsigned jar was loaded");
        } catch (RuntimeException refused) {
            assertTrue(String.valueOf(refused.getMessage()), String.valueOf(refused.getMessage()).indexOf(PLUGIN_CLASS) >= 0);
        }
    }

    @Test
    public void examplePluginChecksItsFile() throws Exception {
        // Plugins.xml needs no built jar: its ReportFile type is exactly FileChooserSimpleType.
        // That type accepts the existing sample CSV and rejects a missing path.
        SamplePolicy policy = SamplePolicy.open("Plugins.xml");
        TypeInstance reportFile = policy.field(".policy.Links.ReportFile");
        assertSame(FileChooserSimpleType.class, typeOf(reportFile).getClass());
        reportFile.setValue("SupportFiles/issues.csv");
        try {
            reportFile.setValue("no/such/file");
            fail("the example plug-in took a file that does not exist");
        } catch (ValidationException expected) {
        }
    }

    @Test
    public void unsignedLibraryJarIsRefused() throws Exception {
        SamplePolicy policy = open("PluginJar");
        // The platform's file name for the SPLogin library, relative to the working directory. It
        // must not exist after the refusal, and the finally block deletes it whatever the outcome.
        File written = new File(System.mapLibraryName("SPLogin"));
        try {
            policy.panel.loader.getPluginContext().loadLibrary("unsignedlib.jar", "SPLogin");
            fail("a library from an unsigned jar was loaded");
        } catch (SecurityException refused) {
            // The refusal must be a SecurityException whose cause is a SignatureException.
            assertTrue(refused.getCause() instanceof SignatureException);
            assertFalse(written.exists());
        } finally {
            written.delete();
        }
    }
}
