/*
 * Date-only strategy that parses yyyy-MM-dd through parseWithPattern and adds no time widgets.
 * That parse is non-lenient and must consume the whole string.
 */
package net.talvomex.cpe.type;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JPanel;

import net.talvomex.cpe.I18n;
import net.talvomex.gui.calendar.CalendarPopup;

public class SchemaDateStrategy extends SchemaDateTimeAbstractStrategy
{
    private final String SCHEMA_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * @see net.talvomex.cpe.type.SchemaDateTimeAbstractStrategy#parse(String)
     */
    public Calendar parse(String date) throws ParseException
    {
        return parseWithPattern(date, SCHEMA_DATE_PATTERN);
    }
    
    /**
     * @see net.talvomex.cpe.type.SchemaDateTimeAbstractStrategy#getFormatHelpString()
     */
    public String getFormatHelpString()
    {
        return I18n.get("GUI", "UI.Date.Format");
    }

    /**
     * @see net.talvomex.cpe.type.SchemaDateTimeAbstractStrategy#getPattern()
     */
    public String getPattern()
    {
        return SCHEMA_DATE_PATTERN;
    }
    
    public void addTimeComponents(JPanel pickPanel, CalendarPopup popup)
    {
        //a date has no time components
    }

    /**
     * Dates are read in the JVM default zone, so a parsed date falls at local midnight. A trailing
     * Z or offset is still removed by parseWithPattern but does not change the zone.
     */
    protected TimeZone timeZoneForTimeString(String time)
    {
        return TimeZone.getDefault();
    }
	
}
