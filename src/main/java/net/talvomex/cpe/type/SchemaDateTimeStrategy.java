/*
 * Supplies the date-and-time variant of the schema date/time strategy. Schema strings are parsed
 * with the "yyyy-MM-dd'T'HH:mm:ss" pattern through the inherited parseWithPattern. Strictly parsed
 * user input is converted into that pattern. Local and GMT radio buttons are added to a
 * CalendarPopup so the user can choose the zone the popup uses.
 */
package net.talvomex.cpe.type;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.cpe.I18n;
import net.talvomex.gui.calendar.CalendarPopup;

public class SchemaDateTimeStrategy extends SchemaDateTimeAbstractStrategy {

	public final String SCHEMA_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	public SchemaDateTimeStrategy() {
	}
	
	public Calendar parse(String strDate) throws ParseException{
		return parseWithPattern(strDate, SCHEMA_DATETIME_PATTERN);
	}
	/** return the human readable format string appropriate for
	* the schema region.
	*/
	public String getFormatHelpString() {
		return I18n.get("GUI", "UI.DateTime.Format");
	}

	/** Format a person entered date/time to a schema date/time.
	*/
	public String formatDateTime(String personDateTime) throws ParseException {
		// The localized help string is also used as the parse pattern, so that resource must be a
		// valid SimpleDateFormat pattern. Both formats use the JVM default zone, so the wall-clock
		// fields carry over and the result has no offset suffix.
		DateFormat personFormat = new SimpleDateFormat(getFormatHelpString());
		personFormat.setLenient(false);
		Date date = personFormat.parse(personDateTime);
		DateFormat schemaFormat = new SimpleDateFormat(SCHEMA_DATETIME_PATTERN);
		return schemaFormat.format(date);
	}

	public String getPattern() {
		return SCHEMA_DATETIME_PATTERN;
	}

	public void addTimeComponents(JPanel component, final CalendarPopup caller) {
		final JRadioButton local = new JRadioButton();
		local.setText(TimeZone.getDefault().getDisplayName());
		// Starting with local selected does not call caller.setTimeZone, because the listener is
		// attached only afterwards.
		local.setSelected(true);
		final JRadioButton gMT = new JRadioButton();
		gMT.setText(I18n.get("GUI", "UI.DateTimePopup.button.text"));
		ButtonGroup timezones = new ButtonGroup();
		timezones.add(local);
		timezones.add(gMT);
		component.add(local);
		component.add(gMT);

		class RadioListener implements ActionListener {
        	public void actionPerformed(ActionEvent event) {
            	Object s = event.getSource();
				if (s == local)
					caller.setTimeZone(TimeZone.getDefault());
				else if (s == gMT)
				    caller.setTimeZone(TimeZone.getTimeZone("GMT"));
        	}
    	}
    	RadioListener listener = new RadioListener();

    	local.addActionListener(listener);
    	gMT.addActionListener(listener);
	}

}
