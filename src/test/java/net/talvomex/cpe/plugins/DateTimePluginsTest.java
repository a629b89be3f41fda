/*
 * Opens the Plugins sample policy once for the class and checks its date fields and time-zone
 * chooser, both through the model field and through the Swing component built for it. All three
 * tests share that one static policy, so a value one test sets can still be there when a later
 * test runs.
 */
package net.talvomex.cpe.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.swing.JComboBox;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;
import net.talvomex.gui.calendar.CalendarPopup;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Plugins sample: date and time popups and the time-zone list.
 */
public class DateTimePluginsTest {

    private static SamplePolicy policy;

    @BeforeClass
    public static void open() throws Exception {
        policy = SamplePolicy.open("Plugins.xml");
    }

    @Test
    public void popupsShowAndCheckSchemaDates() throws Exception {
        // Each field's component must first show the model value unchanged. Each field must then
        // accept a date-time in the yyyy-MM-ddTHH:mm:ss form and reject free text with a
        // ValidationException. The fail call is reached only if the second setValue returns
        // normally.
        String[] fields = {".policy.Dates.Expires", ".policy.Dates.LocalStart", ".policy.Dates.Scheduled"};
        for (int i = 0; i < fields.length; i++) {
            TypeInstance field = policy.field(fields[i]);
            TypeComponent component = policy.component(fields[i]);
            assertEquals(field.getValue(), component.getValue());
            field.setValue("2025-02-03T04:05:06");
            try {
                field.setValue("next Tuesday");
                fail(fields[i] + " took a value that is no date");
            } catch (ValidationException expected) {
            }
        }
    }

    @Test
    public void timeZonesShowTheirOffsetWithOneSign() throws Exception {
        TypeComponent zone = policy.component(".policy.Dates.Zone");
        // The combo box the test reads is the one that DialogRunner.find returns for index 0
        // inside the zone component.
        JComboBox box = (JComboBox) DialogRunner.find(zone.getComponent(), JComboBox.class, 0);
        boolean newYork = false;
        for (int i = 0; i < box.getItemCount(); i++) {
            String item = box.getItemAt(i).toString();
            // An item starting with "(GMT--" would carry a second sign on an offset that already
            // has one. Every item is checked, and the assertion message names the item that fails.
            assertFalse(item, item.startsWith("(GMT--"));
            // The |= keeps newYork true once any item matches, and the loop goes on checking the
            // sign of every later item.
            newYork |= item.equals("(GMT-5)   America/New_York");
        }
        assertTrue(newYork);
        // The stored value of the Zone field is the whole display string, offset prefix included,
        // not the zone id alone.
        assertEquals("(GMT-5)   America/New_York", zone.getValue());
    }

    @Test
    public void anEmptyValueClearsTheScheduledDate() throws Exception {
        TypeComponent scheduled = policy.component(".policy.Dates.Scheduled");
        CalendarPopup popup = (CalendarPopup) DialogRunner.find(scheduled.getComponent(), CalendarPopup.class, 0);
        // The popup must start with some text, so the empty text checked later shows that setting
        // the value cleared it.
        assertTrue(popup.getText().length() > 0);
        // Setting "" must empty both the popup's text and the value read back, rather than being
        // refused or leaving the old date in place.
        scheduled.setValue("");
        assertEquals("", popup.getText());
        assertEquals("", scheduled.getValue());
    }
}
