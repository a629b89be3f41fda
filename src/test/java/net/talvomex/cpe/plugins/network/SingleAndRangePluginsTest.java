/*
 * Checks the network fields of the Plugins sample policy, loaded once into a shared SamplePolicy
 * that most tests edit. Two tests open their own copy so their starting values stay apart from
 * those edits. Fields are driven either through their Swing components (the ALL checkbox, or the
 * Well Known button and its modal dialog answered through DialogRunner) or straight through the
 * TypeInstance, where a ValidationException marks a refused value.
 */
package net.talvomex.cpe.plugins.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Plugins sample: address, port, protocol, ICMP and number fields that take
 * single values, ranges, lists or "ALL", and the Well Known Ports list of cml/common/protocol.csv.
 */
public class SingleAndRangePluginsTest {

    /**
     * Shared by every test in the class and changed by several of them; JUnit does not fix the
     * order of tests, so an assertion on a field's starting value belongs on a fresh copy.
     */
    private static SamplePolicy policy;

    @BeforeClass
    public static void open() throws Exception {
        policy = SamplePolicy.open("Plugins.xml");
    }

    @Test
    public void allCheckboxStoresAll() throws Exception {
        TypeComponent addresses = policy.component(".policy.Network.Addresses");
        // The first JCheckBox inside the Addresses component is taken as its ALL box; clicking it
        // writes through to the field that the next line reads back.
        JCheckBox all = (JCheckBox) DialogRunner.find(addresses.getComponent(), JCheckBox.class, 0);
        all.doClick();
        assertEquals("ALL", policy.field(".policy.Network.Addresses").getValue());
        // Ports is read through its component rather than its field, and is expected to be ALL
        // already, as the sample holds it.
        assertEquals("ALL", policy.component(".policy.Network.Ports").getValue());
    }

    @Test
    public void allCheckboxGivesWayToAValueSetElsewhere() throws Exception {
        // A fresh copy keeps the write to Ports below away from the shared policy, where another
        // test expects Ports to be ALL.
        SamplePolicy fresh = SamplePolicy.open("Plugins.xml");
        // Ports is ALL in the sample
        TypeComponent ports = fresh.component(".policy.Network.Ports");
        // The value is set at the DOM attribute, underneath the component, so the assertion shows
        // the component follows a value set elsewhere and drops its ALL state.
        fresh.dom().getPolicyDomAttribute(".policy.Network.Ports").setValue("80");
        assertEquals("80", ports.getValue());
    }

    @Test
    public void fieldsCheckSinglesRangesAndLists() throws Exception {
        // A comma list may mix a single address with an ascending range; this value must pass, or
        // setValue throws and the test fails here.
        policy.field(".policy.Network.Addresses").setValue("192.0.2.1,198.51.100.10-198.51.100.20");
        // The same addresses with the range's ends swapped are refused, so a range must run from
        // low to high.
        rejects(".policy.Network.Addresses", "198.51.100.20-198.51.100.10");
        // An octet of 300 is refused.
        rejects(".policy.Network.Addresses", "192.0.2.300");
        policy.field(".policy.Network.Protocols").setValue("6-17");
        rejects(".policy.Network.Protocols", "256");
        // Protocols takes a range such as 6-17 but not a comma list of the same two numbers.
        rejects(".policy.Network.Protocols", "6,17");
        // The range's lower end of 0 does not save it; the whole range is refused because its
        // upper end is out of bounds.
        rejects(".policy.Network.TypeOfService", "0-300");
    }

    /** Picks "ntp [123]" in the button's Well Known dialog, then presses OK or closes the window. */
    private static void chooseNtp(final WellKnownListComponent button, final boolean ok) throws Exception {
        // The click opens a modal dialog that blocks until it is answered, so the click and the
        // handling of the dialog are passed to runAndAnswer as a pair.
        DialogRunner.runAndAnswer(new Runnable() {
            public void run() {
                button.doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                JList list = (JList) DialogRunner.find(dialog.getContentPane(), JList.class, 0);
                // Entries are matched by their rendered "name [port]" text; if none matches,
                // nothing is selected and the OK branch stores no ntp value.
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (list.getModel().getElementAt(i).toString().equals("ntp [123]")) {
                        list.setSelectedIndex(i);
                    }
                }
                if (ok) {
                    JOptionPane pane = (JOptionPane) DialogRunner.find(dialog.getContentPane(), JOptionPane.class, 0);
                    // Setting the option pane's value to OK_OPTION closes its dialog just as
                    // pressing OK would.
                    pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                } else {
                    // A WINDOW_CLOSING event imitates the user closing the window, so the dialog
                    // ends with no OK.
                    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
    }

    /**
     * Passes only if setValue throws ValidationException. An accepted value fails the test with
     * the field name and value, and any other exception propagates. An accepted value is left set
     * on the shared policy.
     */
    private void rejects(String name, String value) throws Exception {
        TypeInstance field = policy.field(name);
        try {
            field.setValue(value);
            fail(name + " took " + value);
        } catch (ValidationException expected) {
        }
    }

    @Test
    public void wellKnownValuesComeFromProtocolCsv() throws Exception {
        final TypeComponent udp = policy.component(".policy.Network.UdpPorts");
        final WellKnownListComponent button =
            (WellKnownListComponent) DialogRunner.find(udp.getComponent(), WellKnownListComponent.class, 0);
        // The UDP ports button offers seven entries.
        assertEquals(7, button.getOptions().length);
        chooseNtp(button, true);
        // After OK only the port number of "ntp [123]" is stored, without the name.
        assertEquals("123", policy.field(".policy.Network.UdpPorts").getValue());

        TypeComponent icmp = policy.component(".policy.Network.Icmp");
        WellKnownListComponent types =
            (WellKnownListComponent) DialogRunner.find(icmp.getComponent(), WellKnownListComponent.class, 0);
        // The seventh ICMP entry shows a type:code range, type 8 with every code from 0 to 255.
        assertEquals("echo-request [8:0-8:255]", types.getOptions()[6].toString());
    }

    @Test
    public void closingTheWellKnownDialogChangesNothing() throws Exception {
        // A fresh copy, because another test sets UdpPorts on the shared policy to 123.
        SamplePolicy fresh = SamplePolicy.open("Plugins.xml");
        TypeComponent udp = fresh.component(".policy.Network.UdpPorts");
        final WellKnownListComponent button =
            (WellKnownListComponent) DialogRunner.find(udp.getComponent(), WellKnownListComponent.class, 0);
        chooseNtp(button, false);
        // 53 is the sample's UdpPorts value; closing the window must leave it as it was.
        assertEquals("53", fresh.field(".policy.Network.UdpPorts").getValue());
    }
}
