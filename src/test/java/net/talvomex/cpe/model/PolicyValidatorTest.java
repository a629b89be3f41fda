package net.talvomex.cpe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Job 4: in development mode (-d) the policy is validated against its schemas, which report what
 * the model's own rules do not check; here the schema's identity constraint on service ports.
 */
public class PolicyValidatorTest {

    @Test
    public void developmentModeValidatesThePolicyAgainstItsSchema() throws Exception {
        DemoPolicies demo = new DemoPolicies(new String[] {"-b", "-d", DemoPolicies.DEMO});
        Policy policy = demo.policy();
        assertNull("the sample policy is valid", demo.processor.validate(policy));

        useWebPortForDns(policy);
        assertTrue("the model does not check the ports", policy.isValid());
        List errors = demo.processor.validate(policy);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).toString(), errors.get(0).toString().indexOf("ServicePort") >= 0);
    }

    @Test
    public void withoutDevelopmentModeThePolicyIsNotValidatedAgainstItsSchema() throws Exception {
        DemoPolicies demo = new DemoPolicies(new String[] {"-b", DemoPolicies.DEMO});
        Policy policy = demo.policy();
        useWebPortForDns(policy);
        assertNull(demo.processor.validate(policy));
    }

    private static void useWebPortForDns(Policy policy) throws Exception {
        ListPolicyElement services = (ListPolicyElement) policy.getRootPolicyElement()
                .getElementByFullyQualifiedName(".policy.Service");
        services.get(1).getTypeInstance("port").setValue("80");
    }
}
