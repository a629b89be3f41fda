/*
 * Loads the sample policies through DemoPolicies or SamplePolicy, changes values through the
 * policy DOM or the type instances, and checks how the model's rules react. Dependent values
 * become disabled, a duplicate unique value flags both holders, a list outside its bounds is
 * flagged, row keys follow the key attribute, and ordered lists renumber their rows when one
 * moves. Each test loads a fresh Policy, so no edits carry over. The helpers instance and list
 * turn a fully qualified name into the model object.
 */
package net.talvomex.cpe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.TypeInstanceDomAdapter;
import net.talvomex.cpe.plugins.SamplePolicy;

import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.Test;

/**
 * Dependencies, uniqueness (in a list and policy-wide) and the rules of lists (bounds,
 * keys, order) hold as the model states them, on the sample policy.
 */
public class PolicyRulesTest {

    private static final Namespace DEMO_NS = Namespace.getNamespace("http://www.talvomex.net/cml/Demo");

    private static final Namespace PLUGINS_NS = Namespace.getNamespace("http://www.talvomex.net/cml/Plugins");

    @Test
    public void dependentValuesAreEnabledOnlyByTheValuesTheyDependOn() throws Exception {
        Policy policy = DemoPolicies.load(DemoPolicies.DEMO);
        TypeInstance proxyAddress = instance(policy, ".policy.Network.proxyAddress");
        TypeInstance traceFile = instance(policy, ".policy.General.traceFile");
        assertTrue(proxyAddress.isEnabled());
        assertTrue(traceFile.isEnabled());

        // The changes go through the DOM, yet the TypeInstance objects fetched earlier see them,
        // since the same objects are asserted on below.
        policy.getPolicyDomAttribute(".policy.Network.useProxy").setValue("false");
        policy.getPolicyDomAttribute(".policy.General.logLevel").setValue("info");
        assertFalse(proxyAddress.isEnabled());
        assertFalse(instance(policy, ".policy.Network.proxyPort").isEnabled());
        assertFalse(traceFile.isEnabled());
        // adminPassword, in the same General element, stays enabled: only the dependent value is
        // disabled, not the whole element.
        assertTrue(instance(policy, ".policy.General.adminPassword").isEnabled());

        policy.getPolicyDomAttribute(".policy.Network.useProxy").setValue("true");
        assertTrue(proxyAddress.isEnabled());
        // traceFile is still disabled because it depends on logLevel, which stays at info.
        assertFalse(traceFile.isEnabled());
    }

    @Test
    public void uniqueValuesAreCheckedInTheirListAndAcrossThePolicy() throws Exception {
        Policy policy = DemoPolicies.load(DemoPolicies.DEMO);
        ListPolicyElement rules = list(policy, ".policy.Rule");
        TypeInstance secondRuleName = rules.get(1).getTypeInstance("name");
        TypeInstance secondRuleTag = rules.get(1).getTypeInstance("tag");
        TypeInstance webTag = list(policy, ".policy.Service").get(0).getTypeInstance("tag");

        // allowLan is the first rule's name, so both rules now hold it and both are flagged.
        secondRuleName.setValue("allowLan");
        assertTrue(secondRuleName.isInState("error"));
        assertTrue(rules.get(0).getTypeInstance("name").isInState("error"));
        assertFalse(policy.isValid());
        secondRuleName.setValue("denyAll");
        assertTrue(policy.isValid());

        // svc-web is the web service's tag. A rule and a service clash, so tags are unique across
        // both lists, not only within one.
        secondRuleTag.setValue("svc-web");
        assertTrue("a rule and a service share a tag", secondRuleTag.isInState("error"));
        assertTrue(webTag.isInState("error"));
        assertFalse(policy.isValid());
        secondRuleTag.setValue("rule-default");
        assertFalse(webTag.isInState("error"));
        assertTrue(policy.isValid());
    }

    @Test
    public void listsKeepTheirBoundsKeysAndOrder() throws Exception {
        Policy policy = DemoPolicies.load(DemoPolicies.DEMO);
        ListPolicyElement services = list(policy, ".policy.Service");
        PolicyDomElement policyElement = policy.getPolicyDomElement(".policy");

        // at most 8 services
        for (int i = 0; i < 6; i++) {
            policyElement.addChild("Service", service("extra" + i, 1000 + i));
        }
        assertEquals(9, services.size());
        assertTrue(services.isInState("error"));
        // Removing one service leaves 8, which is within the bound again.
        policyElement.removeChild("Service", "name", "extra5");
        assertTrue(policy.isValid());

        // at least 1 service
        for (int i = services.size() - 1; i >= 0; i--) {
            policyElement.removeChild("Service", "name", (String) services.get(i).getTypeInstance("name").getValue());
        }
        assertEquals(0, services.size());
        assertTrue(services.isInState("error"));
        // One row meets the lower bound again.
        policyElement.addChild("Service", service("web", 80));
        assertFalse(services.isInState("error"));

        // rows are found by their key, which follows the key attribute
        CompositePolicyElement web = services.get(0);
        // The key is taken before the rename to show that the list re-keys the row.
        Object oldKey = web.getKey();
        assertSame(web, services.get(oldKey));
        web.getTypeInstance("name").setValue("www");
        assertSame(web, services.get(web.getKey()));
        assertNull(services.get(oldKey));

        // an ordered list renumbers its rows when they move, and is written in that order
        ListPolicyElement rules = list(policy, ".policy.Rule");
        // Moves row 1 to position 0, so denyAll comes before allowLan and the ordinals are
        // renumbered from 0.
        rules.move(1, 0);
        assertEquals("denyAll", rules.get(0).getTypeInstance("name").getValue());
        assertEquals("0", rules.get(0).getTypeInstance("ordinal").getValue());
        assertEquals("1", rules.get(1).getTypeInstance("ordinal").getValue());
        String xml = policy.getXml();
        // In the written XML, ordinal comes before name on denyAll's element, and denyAll's row
        // comes before allowLan's, so rows are written in list order.
        assertTrue(xml.indexOf("ordinal='0' name='denyAll'") > 0);
        assertTrue(xml.indexOf("name='denyAll'") < xml.indexOf("name='allowLan'"));
    }

    @Test
    public void rowsWithDifferentChoicesAreEditedTogether() throws Exception {
        Policy policy = SamplePolicy.open("Plugins.xml").policy();
        ListPolicyElement nat = list(policy, ".policy.Nat.NatConfig");
        Element extra = new Element("NatConfig", PLUGINS_NS);
        extra.setAttribute("Name", "extra");
        extra.addContent(new Element("OneToOne", PLUGINS_NS));
        // Adding the element through the DOM grows the NatConfig list from three rows to four.
        policy.getPolicyDomElement(".policy.Nat").addChild("NatConfig", extra);
        assertEquals(4, nat.size());

        // outbound (ManyToOne), webHost and extra (OneToOne): no alternative is common to all three
        MultipleCompositePolicyElement rows = nat.createNewElementWithoutInit(new int[] {0, 2, 3});
        Iterator children = rows.getElements();
        // The first child is skipped; the second is the choice element, which is left with no
        // selection.
        children.next();
        assertNull(((ChoicePolicyElement) children.next()).getSelected());
    }

    private static Element service(String name, int port) {
        Element service = new Element("Service", DEMO_NS);
        service.setAttribute("name", name);
        service.setAttribute("port", Integer.toString(port));
        // Every service gets a tag; building it from the name keeps the added tags distinct from
        // one another.
        service.setAttribute("tag", "tag-" + name);
        return service;
    }

    private static TypeInstance instance(Policy policy, String name) throws Exception {
        // The DOM attribute adapts the model's TypeInstance, which carries the enabled and state
        // flags asserted on.
        return ((TypeInstanceDomAdapter) policy.getPolicyDomAttribute(name)).getTypeInstance();
    }

    private static ListPolicyElement list(Policy policy, String name) {
        // A missing name gives null, and the caller then fails on first use.
        return (ListPolicyElement) policy.getRootPolicyElement().getElementByFullyQualifiedName(name);
    }
}
