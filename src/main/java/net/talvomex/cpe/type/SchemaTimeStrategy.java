/*
 * Provides the time-only variant of the schema date/time strategy. Schema times are parsed with
 * "HH:mm:ss" through the inherited parseWithPattern. User input written in the localized time
 * format is strictly parsed and reprinted in that pattern.
 */
package net.talvomex.cpe.type;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;

import net.talvomex.cpe.I18n;
import net.talvomex.gui.calendar.CalendarPopup;

public class SchemaTimeStrategy extends SchemaDateTimeAbstractStrategy {

	private final String SCHEMA_TIME_PATTERN = "HH:mm:ss";

	public SchemaTimeStrategy() {
	}
	
	public Calendar parse(String strTime) throws ParseException{
		return parseWithPattern(strTime, SCHEMA_TIME_PATTERN);
	}
	/** return the human readable format string appropriate for
	* the schema region.
	*/
	public String getFormatHelpString() {
		return I18n.get("GUI", "UI.Time.Format");
	}

	/** Format a person entered time to a schema time.
	*/
	public String formatTime(String personTime) throws ParseException {
		DateFormat personFormat = new SimpleDateFormat(getFormatHelpString());
		personFormat.setLenient(false);
		Date date = personFormat.parse(personTime);
		DateFormat schemaFormat = new SimpleDateFormat(SCHEMA_TIME_PATTERN);
		return schemaFormat.format(date);
	}

	public String getPattern() {
		return SCHEMA_TIME_PATTERN;
	}

	/**
	 * Adds no components, so a popup using this strategy offers no local/GMT zone choice.
	 */
	public void addTimeComponents(JPanel component, CalendarPopup caller) {

	}


}
