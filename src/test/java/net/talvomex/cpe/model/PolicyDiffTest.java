/*
 * Builds one Policy from the first sample's document together with a second ResourceLoader for the
 * revised sample; the four-argument constructor merges the two. The test then reads the diff
 * states on the merged root. element() fails with the path as its message when a name is missing.
 * rowsByName keys the merged Service rows by their name attribute, so rows from either policy can
 * be looked up.
 */
package net.talvomex.cpe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.cpe.ResourceLoader;

import org.junit.Test;

/**
 * Two policies merged as CpeDiff merges them (CpePanel with a second loader that shares
 * the support documents): values that differ are mixed, rows only one policy has are added or
 * removed.
 */
public class PolicyDiffTest {

    @Test
    public void marksWhatDiffersBetweenTwoPolicies() throws Exception {
        DemoPolicies first = new DemoPolicies(new String[] {"-b", "-r", DemoPolicies.DEMO});
        ResourceLoader second = DemoPolicies.createLoader(new String[] {"-b", "-r", DemoPolicies.DEMO_REVISED});
        // first.processor builds the model, and the second loader supplies the revised policy to
        // merge against.
        Policy policy = new Policy(first.processor, null, first.loader.getPolicyDataStore().getPolicyDocument(),
                second);
        RootCompositePolicyElement root = policy.getRootPolicyElement();

        assertTrue(element(root, ".policy.General.maxSessions").isInState("mixed"));
        assertTrue(element(root, ".policy.Network.gateway").isInState("mixed"));
        // loadFactor is equal in both samples, so it is not mixed.
        assertFalse(element(root, ".policy.General.loadFactor").isMixed());
        assertTrue("Relay in one policy, Direct in the other",
                element(root, ".policy.Connection.choice").isInState("mixed"));

        Map rows = rowsByName((ListPolicyElement) element(root, ".policy.Service"));
        // The four rows are the union of both policies' services: mail is marked removed because
        // only the first policy has it, and ssh is marked added because only the second has it.
        assertEquals(4, rows.size());
        assertFalse(((PolicyElement) rows.get("web")).isMixed());
        assertTrue(((PolicyElement) rows.get("mail")).isInState("removed"));
        assertTrue(((PolicyElement) rows.get("ssh")).isInState("added"));
        assertFalse(((PolicyElement) rows.get("ssh")).isInState("removed"));
        // The differences below make the root report mixed as well.
        assertTrue(policy.getRootPolicyElement().isMixed());
    }

    private static PolicyElement element(RootCompositePolicyElement root, String name) {
        PolicyElement element = root.getElementByFullyQualifiedName(name);
        assertTrue(name, element != null);
        return element;
    }

    private static Map rowsByName(ListPolicyElement list) {
        Map rows = new HashMap();
        for (Iterator i = list.getElements(); i.hasNext();) {
            CompositePolicyElement row = (CompositePolicyElement) i.next();
            // A duplicate name would overwrite the earlier row; four entries show that the four
            // names are distinct.
            rows.put(row.getTypeInstance("name").getValue(), row);
        }
        return rows;
    }
}
