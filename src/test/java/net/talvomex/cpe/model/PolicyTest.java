/*
 * Takes one Policy from load to saved XML. Values are read through getPolicyDomAttribute, an
 * out-of-range value is refused and left in error, and valid edits set the dirty bit. The plain,
 * censored and printing XML are then parsed back with JDOM and their attributes checked. A second
 * test saves a copy of the sample with a changed value and a category, reloads it from the
 * temporary folder and compares the two XML strings. CategoryGroupFactory is used through static
 * calls, so that test clears its categories in finally to keep them out of other tests.
 */
package net.talvomex.cpe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.domadapter.TypeInstanceDomAdapter;
import net.talvomex.cpe.schema.CategoryGroupFactory;
import net.talvomex.cpe.type.ValidationException;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sample policy loads into the model, reads back through the policy DOM, refuses a
 * value its type does not allow, and is written back as XML (plain, censored, for printing).
 */
public class PolicyTest {

    private static final Namespace DEMO_NS = Namespace.getNamespace("http://www.talvomex.net/cml/Demo");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsEditsAndWritesBackTheSamplePolicy() throws Exception {
        Policy policy = DemoPolicies.load(DemoPolicies.DEMO);
        assertEquals("http://www.talvomex.net/cml/Demo", policy.getNamespace().getURI());
        assertEquals("1.0.0", policy.getSchemaVersion());
        assertTrue(policy.isValid());
        // A freshly loaded policy is not dirty.
        assertFalse(policy.dirtyBit.isSet());

        assertEquals("200", value(policy, ".policy.General.maxSessions"));
        assertEquals("10.0.0.8", value(policy, ".policy.Network.proxyAddress"));
        assertEquals("192.168.1.1", value(policy, ".policy.Network.gateway"));
        assertEquals("debug", value(policy, ".policy.General.logLevel"));
        try {
            // An unknown name throws PolicyDomException rather than returning null.
            policy.getPolicyDomAttribute(".policy.General.noSuchValue");
            fail("an unknown name is not found");
        } catch (PolicyDomException expected) {
        }
        // a name outside the root's own is not found either
        assertNull(policy.getRootPolicyElement().getElementByFullyQualifiedName(".other.maxSessions"));

        PolicyDomAttribute maxSessions = policy.getPolicyDomAttribute(".policy.General.maxSessions");
        try {
            maxSessions.setValue("5000");
            fail("5000 is above the range of SessionCount");
        } catch (ValidationException expected) {
        }
        // The refused value still leaves the instance in the error state, which makes the whole
        // policy invalid.
        assertTrue(((TypeInstanceDomAdapter) maxSessions).getTypeInstance().isInState("error"));
        assertFalse(policy.isValid());

        // Values within range clear the error and set the dirty bit.
        maxSessions.setValue("300");
        policy.getPolicyDomAttribute(".policy.Network.gateway").setValue("192.168.7.1");
        assertTrue(policy.isValid());
        assertTrue(policy.dirtyBit.isSet());

        // The XML is parsed back, so attributes are checked by element and name rather than by
        // searching the text.
        Element saved = parse(policy.getXml());
        assertEquals("1.0.0", saved.getAttributeValue("schema-version"));
        assertEquals("300", saved.getChild("General", DEMO_NS).getAttributeValue("maxSessions"));
        assertEquals("192.168.7.1", saved.getChild("Network", DEMO_NS).getAttributeValue("gateway"));
        // Plain XML keeps the admin password value.
        assertEquals("s3cret", saved.getChild("General", DEMO_NS).getAttributeValue("adminPassword"));
        assertEquals(3, saved.getChildren("Service", DEMO_NS).size());

        Element censored = parse(policy.getCensoredXml());
        // Censored XML drops adminPassword and keeps the other values.
        assertNull(censored.getChild("General", DEMO_NS).getAttributeValue("adminPassword"));
        assertEquals("300", censored.getChild("General", DEMO_NS).getAttributeValue("maxSessions"));

        Element printing = parse(policy.getPrintingXml());
        Element general = printing.getChild("General", DEMO_NS);
        // Printing XML adds label attributes named by dotted path and writes logLevel by its
        // enumeration label.
        assertEquals("General", general.getAttributeValue("General.label"));
        assertEquals("Maximum sessions", general.getAttributeValue("General.maxSessions.label"));
        assertEquals("Debugging", general.getAttributeValue("logLevel"));
        assertNull("hidden values are not printed", printing.getAttributeValue("schema-version"));
    }

    @Test
    public void aSavedPolicyLoadsAgainWithItsValuesAndGrouping() throws Exception {
        File file = tmp.newFile("Demo.xml");
        // The test works on a copy in the temporary folder, so saving never rewrites the sample
        // file.
        Files.copy(new File(DemoPolicies.DEMO).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DemoPolicies demo = new DemoPolicies(new String[] {"-b", file.getPath()});
        Policy policy = demo.policy();
        policy.getPolicyDomAttribute(".policy.Schedule.interval").setValue("P2D");
        // Registers a Risk category in the demo namespace so that getCategory can find it.
        CategoryGroupFactory.parseGroupInfo("Risk=High", DEMO_NS);
        try {
            policy.getCategoryList().setList(Collections.singletonList(CategoryGroupFactory.getCategory("Risk")));
            // savePolicy returns true on success and writes to the copied file the loader was
            // opened on.
            assertTrue(demo.loader.savePolicy(policy));

            Policy reloaded = DemoPolicies.load(file.getPath());
            assertEquals("P2D", value(reloaded, ".policy.Schedule.interval"));
            assertEquals(Collections.singletonList(CategoryGroupFactory.getCategory("Risk")),
                    reloaded.getCategoryList().getCategories());
            // Identical XML shows the reload kept every value, not only the two checked above.
            assertEquals(policy.getXml(), reloaded.getXml());
        } finally {
            CategoryGroupFactory.clearCategories();
        }
    }

    @Test
    public void anEnumerationValueIsDisplayedByItsLabel() throws Exception {
        Policy policy = DemoPolicies.load(DemoPolicies.DEMO);
        assertEquals("Debugging", policy.getPolicyDomAttribute(".policy.General.logLevel").getDisplayValue());
    }

    private static String value(Policy policy, String name) throws PolicyDomException {
        // getValue gives the stored value; getDisplayValue, used above, gives the enumeration
        // label instead.
        return policy.getPolicyDomAttribute(name).getValue();
    }

    private static Element parse(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml)).getRootElement();
    }
}
