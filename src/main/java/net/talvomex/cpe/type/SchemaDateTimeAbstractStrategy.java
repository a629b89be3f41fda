package net.talvomex.cpe.type;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JPanel;

import net.talvomex.cpe.I18n;
import net.talvomex.gui.calendar.CalendarPopup;

import org.apache.oro.text.perl.Perl5Util;

/**
 * Parses schema date and time text into a Calendar. Subclasses supply the pattern and the zone
 * rules.
 */
public abstract class SchemaDateTimeAbstractStrategy
{
    private Perl5Util perl5Util = new Perl5Util();
    private final String SCHEMA_GMT_TIME_ZONE_STRING = "Z"; //$NON-NLS-1 Z means GMT in schemas
    private final String JAVA_GMT_TIME_ZONE_STRING = "GMT";  //$NON-NLS-1$ this how GMT time is represented by the java date parsing code
    private final String TIME_ZONE_PREFIX = "/[\\+-]\\d\\d:\\d\\d$/"; //$NON-NLS-1 a trailing <sign>hh:mm time zone offset
    /**
     * Length of a "+hh:mm" suffix, such as "-05:00".
     */
    private final int TIME_ZONE_PREFIX_LENGTH = 6;
    private final String FRACTIONAL_SECONDS_SUB_PATTERN = "s/(\\d:\\d\\d:\\d\\d)\\.\\d+/$1/"; //$NON-NLS-1 we find fractional seconds, but we can't have this parsed in the java date stuff

    /**
     * Be sure to format dates with the returned time zone as you time zone
     * This method should return: TimeZone.getDefault() or the GMT time
     * zone.
     *
     * @return the time zone to use
     */
    public TimeZone getTimeZone()
    {
        return TimeZone.getTimeZone(JAVA_GMT_TIME_ZONE_STRING);
    }

    /**
     * Parse date using format string.
     *
     * @param date string in the right format
     * @return parsed Calendar
     * @throws ParseException
     * @see java.text.SimpleDateFormat
     */
    public abstract Calendar parse(String date) throws ParseException;
    
    /**
     * @return a description of the format the String passed to parse() 
     * must be in. 
     */
    public abstract String getFormatHelpString();
    
    public abstract String getPattern();
    
    public abstract void addTimeComponents(JPanel pickPanel, CalendarPopup popup);
    
    /**
     * A helper method for the sub class to USE.  Will compute the correct TimeZone for
     * timeString.
     */
    protected Calendar parseWithPattern(String date, String pattern)
        throws ParseException
    {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        // Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over.
        formatter.setLenient(false);
        // The zone must be read before the suffix is removed, since removal discards it.
        TimeZone tz = timeZoneForTimeString(date);
        date = removeTimeZoneFromString(date);
        // The format pattern has no fraction field, so "10:30:15.250" becomes "10:30:15".
        date = stripFractionalSeconds(date);
        formatter.setTimeZone(tz);
        Calendar result = GregorianCalendar.getInstance(tz);

    	ParsePosition pos = new ParsePosition(0);
        Date d = formatter.parse(date, pos);
        
        int pParseIndex = pos.getIndex();
        // parse with a ParsePosition does not throw. It stops at the first bad character, so a
        // failed parse or trailing text is caught here.
        if(pParseIndex != date.length() || pos.getErrorIndex() != -1){
            throw new ParseException(I18n.getEx("UI.Parse.InvalidDateTime",date), pParseIndex);
        }
        
        result.setTime(d);
        return result;
    }
    
    private String stripFractionalSeconds(String date)
    {
        return perl5Util.substitute(FRACTIONAL_SECONDS_SUB_PATTERN, date);
    }

    protected TimeZone timeZoneForTimeString(String timeString)
    {
        //Z means GMT, a trailing <sign>dd:dd is taken as an offset from GMT,
        //anything else defaults to GMT
        if (timeString.endsWith(SCHEMA_GMT_TIME_ZONE_STRING))
        {
            return TimeZone.getTimeZone(JAVA_GMT_TIME_ZONE_STRING);
        }
        else if (perl5Util.match(TIME_ZONE_PREFIX, timeString))
        {
            // A "+05:30" suffix gives the zone "GMT+05:30".
            return TimeZone.getTimeZone(JAVA_GMT_TIME_ZONE_STRING + timeString.substring(timeString.length() - TIME_ZONE_PREFIX_LENGTH));
        }
        // With no recognized suffix, the text is read as GMT.
        return TimeZone.getTimeZone(JAVA_GMT_TIME_ZONE_STRING);
    }
    
    private String removeTimeZoneFromString(String timeString)
    {
        // Only an uppercase Z is treated as the GMT marker and removed.
        if (timeString.endsWith("Z"))
        {
            return timeString.substring(0, timeString.length() - 1);
        }
        else if (perl5Util.match(TIME_ZONE_PREFIX, timeString))
        {
            return timeString.substring(0, timeString.length() - TIME_ZONE_PREFIX_LENGTH);
        }
        return timeString;
    }

}
