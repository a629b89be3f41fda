package net.talvomex.cpe.plugins;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.TrackableComponentListener;
import net.talvomex.cpe.view.TrackableStateChangedEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Plugins sample: list-attribute choosers over the Interface list of the policy
 * and over the address and port lists of SupportFiles/NetworkObjects.xml, and the choosers of 006
 * that leave out what their rule does not allow.
 */
public class ChooserPluginsTest {

    private static SamplePolicy policy;

    @BeforeClass
    public static void open() throws Exception {
        policy = SamplePolicy.open("Plugins.xml");
    }

    private List offered(String name) throws Exception {
        return ((ListAttributeChooserTypeInstance) policy.field(name)).getSortedAvailableValues();
    }

    @Test
    public void choosersOfferTheListOfThisPolicy() throws Exception {
        // sorted by the shown Description: Office, Servers, Spare, Uplink
        assertEquals(Arrays.asList(new String[] {"eth1", "eth2", "eth3", "eth0"}), offered(".policy.Choosers.Monitored"));
        assertEquals(ListAttributeChooserTypeComponentComboImpl.class, policy.component(".policy.Choosers.Monitored").getClass());
        TypeComponent checkList = policy.component(".policy.Choosers.Logged");
        assertEquals(ListAttributeChooserTypeComponentCheckListImpl.class, checkList.getClass());
        assertEquals("eth1,eth2", checkList.getValue());
        TypeComponent toFrom = policy.component(".policy.Choosers.Bridged");
        assertEquals(ListAttributeChooserTypeComponentToFromListImpl.class, toFrom.getClass());
        assertEquals("eth2", toFrom.getValue());
        // a value set on a chooser is the value its listeners read
        assertEquals("[eth3]", valuesSeenOnSetting(checkList, "eth3").toString());
        assertEquals("[eth3]", valuesSeenOnSetting(toFrom, "eth3").toString());
    }

    /** The values that the component's listeners read while the value is set, each once. */
    private static Set valuesSeenOnSetting(final TypeComponent component, String value) {
        final Set seen = new TreeSet();
        TrackableComponentListener reader = new TrackableComponentListener() {
            public void trackableStateChanged(TrackableStateChangedEvent event) {
                seen.add(component.getValue());
            }
        };
        component.addTrackableComponentListener(reader);
        seen.clear();
        component.setValue(value);
        component.removeTrackableComponentListener(reader);
        return seen;
    }

    @Test
    public void choosersOfferTheListOfTheObjectsDocument() throws Exception {
        assertEquals(Arrays.asList(new String[] {"anywhere", "clients", "dmz", "lan", "mailServer", "webServer"}),
            offered(".policy.Choosers.Server"));
        assertEquals("mailServer", policy.component(".policy.Choosers.Server").getValue());
        assertEquals(Arrays.asList(new String[] {"mailServer", "webServer"}), offered(".policy.Choosers.Host"));
        assertEquals(Arrays.asList(new String[] {"clients"}), offered(".policy.Choosers.Pool"));
        assertEquals(Arrays.asList(new String[] {"lan"}), offered(".policy.Choosers.Network"));
        assertEquals(Arrays.asList(new String[] {"dmz"}), offered(".policy.Choosers.Subnet"));
        assertEquals(Arrays.asList(new String[] {"http", "smtp"}), offered(".policy.Choosers.ServicePort"));
        assertEquals(Arrays.asList(new String[] {"http", "passive", "smtp"}), offered(".policy.Choosers.ServicePorts"));
    }

    @Test
    public void choosersOf006LeaveOutWhatTheirRuleForbids() throws Exception {
        // eth1 while an internal interface exists, eth2 as the internal interface
        assertEquals(Arrays.asList(new String[] {"eth0", "eth3"}), offered(".policy.RoutingModeConfig.ExternalConfig.InterfaceName"));
        // not eth0, not the disabled eth3
        assertEquals(Arrays.asList(new String[] {"eth1", "eth2"}), offered(".policy.Choosers.HaInterface"));
        // only the enabled external interface of the networking mode
        assertEquals(Arrays.asList(new String[] {"eth1"}), offered(".policy.Choosers.ExternalInterface"));
        assertEquals(Arrays.asList(new String[] {"voice"}), offered(".policy.Choosers.QosClass"));
        // not the translation to the dynamic external address
        assertEquals(Arrays.asList(new String[] {"pool", "webHost"}), offered(".policy.Choosers.ReverseNat"));
    }
}
