/*
 * Date-time strategy that uses the JVM default time zone both to report its zone and to parse, and
 * adds no time widgets.
 */
package net.talvomex.cpe.type;

import java.util.TimeZone;

import javax.swing.JPanel;

import net.talvomex.cpe.I18n;
import net.talvomex.gui.calendar.CalendarPopup;

public class SchemaDateLocalTimeStrategy extends SchemaDateTimeStrategy
{
    /**
     * @see net.talvomex.cpe.type.SchemaDateTimeAbstractStrategy#getTimeZone()
     */
    public TimeZone getTimeZone()
    {
        return TimeZone.getDefault();
    }
    
    /**
     * @see net.talvomex.cpe.type.SchemaDateTimeAbstractStrategy#addTimeComponents(JPanel, CalendarPopup)
     */
    public void addTimeComponents(JPanel pickPanel, CalendarPopup popup)
    {
    }
    
    /**
     * @see net.talvomex.cpe.type.SchemaDateTimeAbstractStrategy#timeZoneForTimeString(String)
     */
    protected TimeZone timeZoneForTimeString(String time)
    {
        // A Z or offset suffix does not affect the zone; parseWithPattern still strips it before
        // parsing.
        return getTimeZone();
    }
    
    public String getFormatHelpString()
    {
        return I18n.get("GUI", "UI.DateLocalTime.Format");
    }
}
