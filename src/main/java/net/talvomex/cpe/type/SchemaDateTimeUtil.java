/*
 * Static helpers that turn XML Schema time and dateTime strings into Calendars and turn
 * locale-formatted user input into schema strings. Parsing first reads the zone from a trailing
 * "Z" or a "+hh:mm"/"-hh:mm" offset, then strips that suffix and any fractional seconds, and
 * parses the rest strictly in that zone. Formatting parses the user's text with the localized help
 * pattern and reprints it in the schema pattern.
 */
package net.talvomex.cpe.type;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.talvomex.cpe.I18n;

import org.apache.oro.text.perl.Perl5Util;

public class SchemaDateTimeUtil {

	private static Perl5Util perl5Util = new Perl5Util();
	private static final String SCHEMA_TIME_PATTERN = "HH:mm:ss";
	public static final String SCHEMA_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String SCHEMA_GMT_TIME_ZONE_STRING = "Z";
	private static final String JAVA_GMT_TIME_ZONE_STRING = "GMT";
	private static final String TIME_ZONE_PREFIX = "/[\\+-]\\d\\d:\\d\\d$/";
	private static final int TIME_ZONE_PREFIX_LENGTH = 6;
	private static final String FRACTIONAL_SECONDS_SUB_PATTERN = "s/(\\d:\\d\\d:\\d\\d)\\.\\d+/$1/";


	public static Calendar parseDateTime(String schemaDate) throws ParseException {
		return parseWithPattern(schemaDate, SCHEMA_DATETIME_PATTERN);
	}

	public static Calendar parseTime(String schemaTime) throws ParseException {
		return parseWithPattern(schemaTime, SCHEMA_TIME_PATTERN);
	}

	/** Format a person entered time to a schema time.
	*/
	public static String formatTime(String personTime) throws ParseException {
		DateFormat personFormat = new SimpleDateFormat(getTimeFormatHelpString());
		personFormat.setLenient(false);
		Date date = personFormat.parse(personTime);
		DateFormat schemaFormat = new SimpleDateFormat(SCHEMA_TIME_PATTERN);
		return schemaFormat.format(date);
	}

	/** Format a person entered date/time to a schema date/time.
	*/
	public static String formatDateTime(String personDateTime) throws ParseException {
		// The output is in the JVM default zone with no offset, and the localized help string is
		// reused as the input pattern.
		DateFormat personFormat = new SimpleDateFormat(getDateTimeFormatHelpString());
		personFormat.setLenient(false);
		Date date = personFormat.parse(personDateTime);
		DateFormat schemaFormat = new SimpleDateFormat(SCHEMA_DATETIME_PATTERN);
		return schemaFormat.format(date);
	}

	/** return the human readable format string appropriate for
	* the schema region.
	*/
	public static String getTimeFormatHelpString() {
		return I18n.get("GUI", "UI.Time.Format");
	}

	/** return the human readable format string appropriate for
	* the schema region.
	*/
	public static String getDateTimeFormatHelpString() {
		return I18n.get("GUI", "UI.DateTime.Format");
	}
	/**
	 * Example: "2004-05-06T10:20:30.5+02:00" yields zone GMT+02:00, becomes
	 * "2004-05-06T10:20:30.5" and then "2004-05-06T10:20:30", which the strict format parses as
	 * 10:20:30 at that offset.
	 */
	private static Calendar parseWithPattern(String strDate, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		// The zone must be read before removeTimeZoneFromString drops the suffix it is derived
		// from.
		TimeZone timeZone = timeZoneForTimeString(strDate);
		strDate = removeTimeZoneFromString(strDate);
		strDate = stripFractionalSeconds(strDate);
		sdf.setTimeZone(timeZone);
		Calendar calendar = GregorianCalendar.getInstance(timeZone);
		ParsePosition position = new ParsePosition(0);
		Date date = sdf.parse(strDate, position);
		// The ParsePosition form returns null instead of throwing, so failure is detected here.
		// Requiring the index to reach the end also rejects trailing text such as an offset
		// written without a colon.
		if (position.getIndex() != strDate.length() || position.getErrorIndex() != -1) {
			throw new ParseException(I18n.getEx("UI.Parse.InvalidDateTime", strDate), position.getIndex());
		}
		calendar.setTime(date);
		return calendar;
	}

	private static String stripFractionalSeconds(String strDate) {
		return perl5Util.substitute(FRACTIONAL_SECONDS_SUB_PATTERN, strDate);
	}

	private static TimeZone timeZoneForTimeString(String time) {
		if(time.endsWith(SCHEMA_GMT_TIME_ZONE_STRING)) {
			return TimeZone.getTimeZone(JAVA_GMT_TIME_ZONE_STRING);
		}
		// An offset suffix is exactly six characters, so "+05:30" becomes the custom zone ID
		// "GMT+05:30".
		if(perl5Util.match(TIME_ZONE_PREFIX, time)) {
			return TimeZone.getTimeZone(JAVA_GMT_TIME_ZONE_STRING+
										time.substring(time.length() - TIME_ZONE_PREFIX_LENGTH));
		}
		// Strings with no zone suffix are interpreted as GMT.
		return TimeZone.getTimeZone("GMT");
	}

	private static String removeTimeZoneFromString(String strDate) {
		if(strDate.endsWith(SCHEMA_GMT_TIME_ZONE_STRING)) {
			return strDate.substring(0, strDate.length() - 1);
		}
		if(perl5Util.match(TIME_ZONE_PREFIX, strDate)) {
			return strDate.substring(0, strDate.length() - TIME_ZONE_PREFIX_LENGTH);
		}
		return strDate;
	}

}
