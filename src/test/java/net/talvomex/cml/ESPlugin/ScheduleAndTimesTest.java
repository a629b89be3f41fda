package net.talvomex.cml.ESPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;

import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * The ESPlugin date, date-time, duration, time-stamp and time-zone fields and the scan schedule of
 * the sample policy ESPlugin.xml.
 */
public class ScheduleAndTimesTest {

    private static final String DISCOVERY = ".policy.Config.Discovery.";

    @Test
    public void scheduleAndTimeFieldsShowAndWriteTheirValues() throws Exception {
        SamplePolicy sample = SamplePolicy.open("ESPlugin.xml");

        // the 24x7 grid reads the saved window back; a toggled cell is written
        TableSelectionTypeComponent window =
            (TableSelectionTypeComponent) sample.component(DISCOVERY + "DiscoveryScanWindow");
        assertEquals("Sun0-6;Mon;Tue;Wed;Thu;Fri;Sat0-6,22-24;", window.getValue());
        window.table.changeSelection(9, 2, false, false);
        window.mouseReleased(null);
        window.synchronizeModelAndValidate();
        assertEquals("Sun0-6;Mon9-10;Tue;Wed;Thu;Fri;Sat0-6,22-24;",
            ((TypeInstance) sample.element(DISCOVERY + "DiscoveryScanWindow")).getValue());

        // the weekly cycle from Sunday 02:00: the current one began within the week, the next
        // begins a week later
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
        Date current = shown.parse(FieldsTest.lastLabel(sample, DISCOVERY + "DiscoveryCurrentStartDate"));
        Date next = shown.parse(FieldsTest.lastLabel(sample, DISCOVERY + "DiscoveryNextStartDate"));
        Date now = new Date();
        long week = 7L * 24 * 3600 * 1000;
        assertTrue(current + " < " + now + " < " + next, current.before(now) && now.before(next));
        assertTrue(Math.abs(next.getTime() - current.getTime() - week) <= 3600 * 1000);

        assertEquals("1W", sample.component(DISCOVERY + "DiscoveryCycleDuration").getValue());
        assertEquals("2024-05-01 12:30:00", sample.component(".policy.Times.LastChange").getValue());
        assertEquals("1:Europe/Berlin", sample.component(".policy.Times.Zone").getValue());

        // a time stamp takes the time it is shown at
        sample.component(".policy.Times.Created");
        String today = new SimpleDateFormat("MM-dd-yyyy").format(now);
        assertTrue(((TypeInstance) sample.element(".policy.Times.Created")).getValue().toString()
            .startsWith(today));

        // the zone names come from the support file tzlist
        TypeComponent zoneName = sample.component(".policy.Times.ZoneName");
        JComboBox zones = (JComboBox) DialogRunner.find(zoneName.getComponent(), JComboBox.class, 0);
        assertEquals(4, zones.getItemCount());
        assertEquals("Europe/Berlin", zoneName.getValue());
    }
}
