/*
 * Runs PolicyConverter against the sample schema repository under SchemaDev and checks its output
 * by parsing it with JDOM. The Demo example comes out at schema version 1.1.0 with its namespace
 * and name attribute. A folder is converted file by file except for the names on an exclusion
 * list. A policy with no schema-version attribute throws and leaves nothing behind. Inputs that
 * the later tests need are written into a temporary folder.
 */
package net.talvomex.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PolicyConverter with the sample repository: each policy is converted by the converter XSL of
 * its namespace and schema version.
 */
public class PolicyConverterTest {

    /**
     * Relative paths resolve against the working directory, so these tests must run from the
     * project's root folder.
     */
    private static final File REPOSITORY = new File("SchemaDev/cml/schemas");

    private static final File DEMO = new File("SchemaDev/CpeExamples/Demo.xml");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertsThePolicyToTheNextSchemaVersion() throws Exception {
        File output = tmp.newFile("out.xml");
        PolicyConverter converter = new PolicyConverter(new CmlRepository(REPOSITORY.getPath()));
        // An XSLT output property that only affects layout, since the assertions read attributes
        // rather than whitespace.
        converter.setOutputProperty("indent", "yes");
        converter.convertFile(DEMO, output);

        Element root = new SAXBuilder().build(output).getRootElement();
        assertEquals("http://www.talvomex.net/cml/Demo", root.getNamespaceURI());
        assertEquals("1.1.0", root.getAttributeValue("schema-version"));
        assertEquals("first", root.getAttributeValue("name"));
    }

    @Test
    public void convertsEveryFileOfAFolderButTheExcludedOnes() throws Exception {
        File policies = tmp.newFolder("policies");
        File output = tmp.newFolder("converted");
        write(new File(policies, "a.xml"), DEMO_TEXT);
        write(new File(policies, "b.xml"), DEMO_TEXT);
        // Exclusions are file names inside the folder, so "b.xml" skips policies/b.xml while a.xml
        // is still converted.
        new PolicyConverter(new CmlRepository(REPOSITORY))
            .convertDirectory(policies, output, Arrays.asList(new String[] {"b.xml"}));

        assertEquals("1.1.0", new SAXBuilder().build(new File(output, "a.xml")).getRootElement()
            .getAttributeValue("schema-version"));
        // An excluded file is not copied across unconverted either, so the output folder has no
        // b.xml.
        assertFalse(new File(output, "b.xml").exists());
    }

    @Test
    public void aPolicyWithoutSchemaVersionFails() throws Exception {
        File policy = tmp.newFile("NoVersion.xml");
        write(policy, "<policy xmlns=\"http://www.talvomex.net/cml/Demo\" name=\"x\"/>");
        File output = tmp.newFolder("out");
        try {
            new PolicyConverter(new CmlRepository(REPOSITORY)).convertFile(policy, output);
            fail("converted a policy without schema-version");
        } catch (RuntimeException expected) {
            // main reports it with the stack trace and the usage, exit code 2
        }
        // The failed conversion must not leave a partial or empty output file in the folder.
        assertTrue(output.list().length == 0);
    }

    /**
     * Written at schema version 1.0.0, which the folder test expects to become 1.1.0 after
     * conversion.
     */
    private static final String DEMO_TEXT =
        "<policy xmlns=\"http://www.talvomex.net/cml/Demo\" schema-version=\"1.0.0\" name=\"n\"/>";

    private static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
