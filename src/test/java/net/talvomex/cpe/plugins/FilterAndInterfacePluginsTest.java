/*
 * Each test opens a fresh sample policy, so a click in one test is not seen in another. Each test
 * checks fields whose components show labels in place of stored values, or tie one field to
 * another. The content-filter test reads the combo boxes and the slider straight out of the
 * components. The two Plugins tests click check boxes and read the result back from the model, and
 * for the primary flag also from the policy's XML.
 */
package net.talvomex.cpe.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * Content-filter categories named by the cflt schema's labels, the issue list of
 * SupportFiles/issues.csv and the confidence slider (ContentFilter sample); the DNS check boxes
 * and the primary interface check boxes (Plugins sample).
 */
public class FilterAndInterfacePluginsTest {

    @Test
    public void categoriesIssuesAndConfidence() throws Exception {
        SamplePolicy policy = SamplePolicy.open("ContentFilter.xml");
        assertEquals("Malware", policy.field(".policy.Settings.DefaultCategory").renderValue());
        JComboBox categories = (JComboBox) DialogRunner.find(
            policy.component(".policy.Settings.DefaultCategory").getComponent(), JComboBox.class, 0);
        // The category combo box offers exactly 7 entries, while renderValue above gives the label
        // of the stored default rather than its raw value.
        assertEquals(7, categories.getItemCount());

        TypeComponent issue = policy.component(".policy.Settings.Issue");
        JComboBox issues = (JComboBox) DialogRunner.find(issue.getComponent(), JComboBox.class, 0);
        assertEquals("Malformed Packet", issues.getSelectedItem());
        // Choosing an issue by its shown name stores that issue's code, 2001 for Port Scan. So the
        // field's value and the combo box text differ.
        issues.setSelectedItem("Port Scan");
        assertEquals("2001", policy.field(".policy.Settings.Issue").getValue());

        TypeComponent confidence = policy.component(".policy.Settings.Confidence");
        JSlider slider = (JSlider) DialogRunner.find(confidence.getComponent(), JSlider.class, 0);
        // The slider starts at the stored confidence of 80. Its label table maps the tick value 50
        // to a JLabel that reads Medium.
        assertEquals(80, slider.getValue());
        Dictionary ticks = slider.getLabelTable();
        assertEquals("Medium", ((JLabel) ticks.get(Integer.valueOf(50))).getText());
    }

    /**
     * The first JCheckBox that DialogRunner.find returns inside a component. Both DNS tests click
     * and read this box.
     */
    private static JCheckBox box(TypeComponent component) {
        return (JCheckBox) DialogRunner.find(component.getComponent(), JCheckBox.class, 0);
    }

    @Test
    public void dnsBoxesStayOffWithAStaticAddress() throws Exception {
        SamplePolicy policy = SamplePolicy.open("Plugins.xml");
        // IPAddress is Static: the box cannot be checked
        JCheckBox staticDns = box(policy.component(".policy.RoutingModeConfig.ExternalConfig.DnsFromDhcp"));
        // With a static address, a click must leave the box unchecked and the model at "false".
        staticDns.doClick();
        assertFalse(staticDns.isSelected());
        assertEquals("false", policy.field(".policy.RoutingModeConfig.ExternalConfig.DnsFromDhcp").getValue());
        // IPAddress is Dhcp: the box follows the user
        PolicyDomElement modeExternal = policy.element(".policy.NetworkingConfig.ModeConfig",
            new String[] {"RoutingModeConfig", "ExternalConfig"});
        // Builds a second component over the DnsFromDhcp attribute of the
        // RoutingModeConfig/ExternalConfig element under ModeConfig, whose address comes from
        // DHCP. It starts checked, so the first click gives "false" and the second gives "true".
        TypeComponent dhcp = SamplePolicy.built(SamplePolicy.field(modeExternal, "DnsFromDhcp").createTypeComponent());
        box(dhcp).doClick();
        assertEquals("false", dhcp.getValue());
        box(dhcp).doClick();
        assertEquals("true", dhcp.getValue());
    }

    @Test
    public void onlyOneInterfaceIsPrimary() throws Exception {
        SamplePolicy policy = SamplePolicy.open("Plugins.xml");
        // the Routing page: Enabled, DNS and Primary of the external interface, Enabled and Primary of eth2
        policy.showPage(".policy.RoutingModeConfig");
        List boxes = new ArrayList();
        DialogRunner.collect(policy.panel, JCheckBox.class, boxes);
        // Going by the order in the comment above, index 2 is the external interface's Primary box
        // and index 4 is eth2's Primary box. Clicking eth2's box must uncheck the external one.
        JCheckBox external = (JCheckBox) boxes.get(2);
        assertTrue(external.isSelected());
        DialogRunner.click((JCheckBox) boxes.get(4));
        assertFalse(external.isSelected());
        String xml = ((Policy) policy.dom()).getXml();
        // The XML must show both halves: the external interface written with Primary='false', and
        // eth2 written as enabled and primary. indexOf > 0 only checks that each text is present.
        assertTrue(xml, xml.indexOf("DnsFromDhcp='false' Primary='false'") > 0);
        assertTrue(xml, xml.indexOf("InterfaceName='eth2' Enabled='true' Primary='true'") > 0);
    }
}
