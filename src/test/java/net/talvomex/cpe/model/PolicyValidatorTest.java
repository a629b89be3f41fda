/*
 * Checks schema validation with and without development mode, the model refusing a malformed
 * number and a malformed duration, and how SimpleTypeFactory builds types from an inline schema.
 * validate returns null when it finds no errors and a list of errors otherwise. useWebPortForDns
 * creates a duplicate port that only the schema's identity constraint catches, so the model still
 * calls the policy valid.
 */
package net.talvomex.cpe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.List;

import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.type.ValidationException;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * In development mode (-d) the policy is validated against its schemas, which report what
 * the model's own rules do not check; here the schema's identity constraint on service ports.
 */
public class PolicyValidatorTest {

    @Test
    public void developmentModeValidatesThePolicyAgainstItsSchema() throws Exception {
        // -d makes loader.isDevMode true, which DemoPolicies passes to the SchemaProcessor.
        DemoPolicies demo = new DemoPolicies(new String[] {"-b", "-d", DemoPolicies.DEMO});
        Policy policy = demo.policy();
        // null, not an empty list, means there are no errors.
        assertNull("the sample policy is valid", demo.processor.validate(policy));

        useWebPortForDns(policy);
        assertTrue("the model does not check the ports", policy.isValid());
        List errors = demo.processor.validate(policy);
        // Exactly one error, and its text names the ServicePort constraint.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).toString(), errors.get(0).toString().indexOf("ServicePort") >= 0);
    }

    @Test
    public void withoutDevelopmentModeThePolicyIsNotValidatedAgainstItsSchema() throws Exception {
        DemoPolicies demo = new DemoPolicies(new String[] {"-b", DemoPolicies.DEMO});
        Policy policy = demo.policy();
        useWebPortForDns(policy);
        // Without -d, validate returns null even with the duplicate port.
        assertNull(demo.processor.validate(policy));
    }

    @Test
    public void theModelRefusesNotANumberAndAMalformedDuration() throws Exception {
        Policy policy = DemoPolicies.load(DemoPolicies.DEMO);
        // NaN is refused, although Java would parse it as a double.
        refused(policy, ".policy.General", "loadFactor", "NaN");
        // T appears twice in this duration, so it is malformed.
        refused(policy, ".policy.Schedule", "interval", "P1DT2HT30M");
    }

    /**
     * Fails the test after 60 seconds instead of letting it hang.
     */
    @Test(timeout = 60000)
    public void simpleTypesOfASchemaLoadAndCheckTheirValues() throws Exception {
        Element schema = new SAXBuilder().build(new StringReader(
                "<schema xmlns='http://www.w3.org/2001/XMLSchema'"
                + " targetNamespace='http://www.talvomex.net/cml/Types' version='1.0'>"
                + "<simpleType name='Answer'><restriction base='int'>"
                + "<minInclusive value='42'/><maxInclusive value='42'/></restriction></simpleType>"
                + "<simpleType name='Below'><restriction base='negativeInteger'/></simpleType>"
                + "<simpleType name='Whole'><restriction base='decimal'>"
                + "<fractionDigits value='0'/></restriction></simpleType>"
                + "<simpleType name='Debt'><restriction base='decimal'>"
                + "<maxInclusive value='-0.5'/></restriction></simpleType>"
                + "<simpleType name='Code'><restriction base='token'/></simpleType>"
                + "</schema>")).getRootElement();
        SimpleTypeFactory factory = new SimpleTypeFactory(false);
        // The header is built from the inline schema element, with the other three arguments null.
        SchemaHeader header = new SchemaHeader(schema, null, null, null);
        List types = schema.getChildren("simpleType", schema.getNamespace());
        SimpleType[] created = new SimpleType[types.size()];
        for (int i = 0; i < created.length; i++) {
            // as the schema processor reads the simple types of a schema
            created[i] = factory.create((Element) types.get(i), header);
        }
        // 42 passes because it is the only value between minInclusive and maxInclusive.
        created[0].validate("42");
        // Each default lies inside its restriction: -1 is the largest negativeInteger, 0 has no
        // fraction digits, and -0.5 is Debt's maximum.
        assertEquals("-1", created[1].getDefaultValue());
        assertEquals("0", created[2].getDefaultValue());
        assertEquals("-0.5", created[3].getDefaultValue());
        created[4].validate("a b");
        try {
            // A 41-character value ending in a tab; a token may not end in whitespace.
            created[4].validate("abcdefghijklmnopqrstuvwxyzabcdefghijklmn\t");
            fail("a token ends in no tab");
        } catch (ValidationException expected) {
        }
    }

    /**
     * Fails unless setting the value throws ValidationException.
     */
    private static void refused(Policy policy, String element, String name, String value) {
        try {
            ((CompositePolicyElement) policy.getRootPolicyElement().getElementByFullyQualifiedName(element))
                    .getTypeInstance(name).setValue(value);
            fail(name + " takes " + value);
        } catch (ValidationException expected) {
        }
    }

    private static void useWebPortForDns(Policy policy) throws Exception {
        ListPolicyElement services = (ListPolicyElement) policy.getRootPolicyElement()
                .getElementByFullyQualifiedName(".policy.Service");
        // Gives the second service port 80, the port of the web service, so two services share a
        // port.
        services.get(1).getTypeInstance("port").setValue("80");
    }
}
