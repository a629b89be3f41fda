package net.talvomex.cpe.plugins;

import java.awt.GridBagConstraints;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.SchemaDateStrategy;
import net.talvomex.cpe.type.SchemaDateTimeAbstractStrategy;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.gui.calendar.CalendarListener;
import net.talvomex.gui.calendar.CalendarPopup;

/**
 * A TypeComponent that will render as a textentry field having a formatted char representation of a date/time.
 * Also includes a popup calendar to allow easy modification of date and time values.
 *
 */
public class DateTimePopupTypeComponent extends TypeComponent implements CalendarListener {

    private CalendarPopup calendarPopup;
    /**
     * Provides information from the schema about how the date/time data should
     * be expressed.  Because there are some slight differences between the different types
     * of time, we do this.
     */
    private SchemaDateTimeAbstractStrategy schemaHelper;

    /**
     * True if, as derived from the SimpleType, this attribute should also include
     * visual support for times.
     */
    private boolean shouldUseTime;
    /** Constructor. */
    public DateTimePopupTypeComponent(final TypeInstance instance, final SchemaDateTimeAbstractStrategy schemaHelper) {
        super(instance);
        this.schemaHelper = schemaHelper;
        // Only a SchemaDateStrategy turns time support off; every other strategy gets time entry.
        shouldUseTime = this.schemaHelper instanceof SchemaDateStrategy ? false : true;
    }

    public DateTimePopupTypeComponent(final TypeInstance instance,
                                      final ErrorTracker errortracker,
                                      final SchemaDateTimeAbstractStrategy schemaHelper) {
        // The error tracker is ignored.
        this(instance, schemaHelper);

    }

    /** {@inheritDoc} */
    protected void createComponent() {

        // The popup starts at the current date and time and uses the help-string format and the
        // default locale. shouldUseTime is passed so date-only types get no time entry.
        calendarPopup = new CalendarPopup(new GregorianCalendar(), schemaHelper.getFormatHelpString(), true,
                                          null, null, Locale.getDefault(), shouldUseTime);
        calendarPopup.addCalendarListener(this);
        calendarPopup.setName("TextField");

        getPanel().add(calendarPopup);

        // Let the schema helper add whatever time entry components its type of time needs.
        schemaHelper.addTimeComponents(getPanel(), calendarPopup);
    }

    /**
     * Inform this that the date has changed.  We don't make any distinctions in
     * this api about whether it is a date, time or both.  We will do the right
     * thing when asked for the value.
     */
    public void dateChanged() {
        // Yes, this is expensive.  Fine.
        updateModel();
    }

    /**
     * Fill is always none for date, time, etc...
     */
    public int getFill() {
        return GridBagConstraints.NONE;
    }

    /** {@inheritDoc} */
    public Object getValue() {
        // The stored value uses the schema pattern, not the display format. The strategy's zone is
        // applied only when time is used; otherwise SimpleDateFormat keeps the default zone.
        Calendar cal = calendarPopup.getValue();
        SimpleDateFormat sdf = new SimpleDateFormat(schemaHelper.getPattern());
        if (shouldUseTime) {
            sdf.setTimeZone(schemaHelper.getTimeZone());
        }
        // An empty popup yields "" rather than null.
        if (cal == null) {
            return "";
        }
        return sdf.format(cal.getTime());
    }

    /**
     * A value the model rejects is rethrown unchecked, out of dateChanged or setValue.
     */
    private void updateModel() {
        try {
            relatedInstance.setValue(getValue());
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        }
    }
    /** {@inheritDoc} */
    public void setValue(final Object value) {
        // The value must be a non-null String: null fails at length() and a non-String fails the
        // cast.
        String aVal = (String) value;
        // An empty value on a non-mixed instance is not parsed. Instead the popup's current value
        // is written back to the model.
        if (aVal.length() == 0 && !relatedInstance.isMixed()) {
            updateModel();
        } else if (!relatedInstance.isMixed()) {
            try {
                Calendar cal = schemaHelper.parse(aVal);

                // The display uses the help-string format in the default zone, while getValue
                // writes the schema pattern in the strategy's zone.
                SimpleDateFormat fmt = new SimpleDateFormat(schemaHelper.getFormatHelpString());
                // Just for display, use the default time zone.
                fmt.setTimeZone(TimeZone.getDefault());
                calendarPopup.setText(fmt.format(cal.getTime()));
            } catch (ParseException e) {
                // A non-empty value that fails to parse raises an unchecked exception instead of
                // being displayed.
                throw new RuntimeException(e);
            }
        } else {
            // A mixed instance shows its raw text without parsing.
            calendarPopup.setText(aVal);
        }
    }


}
