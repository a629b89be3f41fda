package net.talvomex.cml.ESPlugin;

import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Editor offering every time zone ID known to the JVM; its value has the form "offset:id", e.g.
 * "-5:America/New_York".
 */
public class TimeZoneTypeComponent extends TypeComponent
{
    //stores selected and initial time zone values
    JComboBox timeZones;
    String selectedTimeZone;
    int timeZoneOffset;
    TypeInstance _instance;

    public TimeZoneTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        super(instance, errorTracker);
        _instance = instance;
    }

    /**
     * Creates the type component panel, containing the time zone combo box
     */
    protected void createComponent() {
        JPanel mainPanel = getPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        addContentPanel(mainPanel);
        // setValue uses timeZones, so it must run after addContentPanel has created the combo box.
        setValue(relatedInstance.getValue());
        timeZones.addFocusListener((FocusListener) getValidationListener());
    }


    private void addContentPanel(JPanel mainPanel) {

        JPanel panel = new JPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        String[] ids = TimeZone.getAvailableIDs();
        // Sorted so the combo box lists the IDs alphabetically.
        Arrays.sort(ids);

        timeZones = new JComboBox(ids);
        panel.add(timeZones);
        mainPanel.add(panel);
    }

    public static boolean validate(String value)
    {
        // every value is accepted
        return true;
    }

    //get the text string representation of the time zone from the value by
    //removing the hours offset from GMT
    private String getTimeZoneString(String value)
    {
        // Only the first colon splits, and with no colon indexOf gives -1 and the whole string is
        // kept, e.g. "-5:America/New_York" gives "America/New_York".
        int tokenIndex = value.indexOf(":");
        return  value.substring(tokenIndex + 1, value.length());
    }

    /**
     * Sets the selected time zone in the combo box, selecting the current time zone
     * if there is no value
     * @param value object containing the new value to be set to this type component
     */
    @Override
    public void setValue(Object value) {
        // A null value throws here; an empty value selects the JVM default zone and pushes it to
        // the model.
        if (value.equals(""))
        {
            timeZones.setSelectedItem(TimeZone.getDefault().getID());
            synchronizeModelAndValidate();
        }
        else
           timeZones.setSelectedItem(getTimeZoneString((String)value));
    }

    /**
     * Builds the value from the selected time zone
     * @return the raw GMT offset in whole hours and the time zone id, as offset:id
     *
     */
    @Override
    public Object getValue()
    {
        // The raw offset ignores daylight saving, and integer division truncates toward zero:
        // 19800000 ms (5.5 h) becomes 5, -12600000 ms (-3.5 h) becomes -3.
        timeZoneOffset = TimeZone.getTimeZone((String)timeZones.getSelectedItem()).getRawOffset();
        timeZoneOffset = timeZoneOffset / (3600*1000);
        selectedTimeZone = (String)timeZones.getSelectedItem();
        return (new Integer(timeZoneOffset)).toString() + ":" + selectedTimeZone;
    }
}
