/*
 * Edits a date-time value through a calendar popup and stores it in the instance as "yyyy-MM-dd
 * HH:mm:ss" text in the default time zone. createComponent must run before getValue or setValue,
 * because both use the popup. Changes in the popup arrive through dateChanged, and updateModel
 * writes the formatted value back only when it differs from the instance's value. setValue turns
 * every 'T' into a space and strictly parses the text before showing it.
 */
package net.talvomex.cml.ESPlugin;

import java.awt.GridBagConstraints;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.gui.calendar.CalendarListener;
import net.talvomex.gui.calendar.CalendarPopup;

public class DateTimePopupTypeComponent extends TypeComponent implements CalendarListener {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * The bundle is loaded when the class initializes; here it appears only in the error message
	 * of createComponent.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle("net.talvomex.cml.ESPlugin.DateTimePopup");

	 /**
	  * The popup of this component; getValue and setValue act
	  * on that one.
	  */
	 private CalendarPopup calendarPopup;	    
	    
	public DateTimePopupTypeComponent(TypeInstance i,ErrorTracker aTracker) {
		super(i,aTracker);
	}

	protected void createComponent() {
		try
		{
			calendarPopup = new CalendarPopup(new GregorianCalendar(),getDateTimeFormatHelpString(),true);  
			calendarPopup.addCalendarListener(this);
			getPanel().add(calendarPopup);
		}
		catch(MissingResourceException e)
		{
			throw new InvalidSchemaException(e,e.getMessage(),"Missing resource exception while parsing resource file  '" + resources.toString() + "' for resource 'GMTDisplayName'");
		}
	}
	
	public static String getDateTimeFormatHelpString() {
	   	SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	   	// Returns the format pattern itself, which the popup receives as help text.
	   	return dateFormat.toPattern();
	}	
	
	public void dateChanged(){
		updateModel();
	}
	
	/**
	 * Returns the fill used for the GUI component.
	 **/
	public int getFill(){
		return GridBagConstraints.NONE;
	}
			
	/**
	 * Returns the date selected in the popup (or the current date) as a formatted string.
	 **/
	public Object getValue() {
		Calendar cal = calendarPopup.getValue();
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setTimeZone(TimeZone.getDefault());
        String theDate;
        // When the popup holds no calendar, the current time is returned instead.
        if (cal == null)
        {
        	theDate = df.format(new Date());
        }
        else
        {
        	theDate = df.format(cal.getTime());
        }		
        
		return theDate;	
	}
	   	
	/**
	 * The updateModel method updates the instance if its value has changed.
	 **/
	private void updateModel(){	
		try{
			String curValue = (String)relatedInstance.getValue();
			String newValue = (String)getValue();
			// Comparing first means an unchanged date writes nothing to the instance.
			if(!curValue.equals(newValue)){
				relatedInstance.setValue(getValue());
			}
		}
		catch (ValidationException e){
			throw new InvalidSchemaException(e,e.getMessage(),"Validation exception for DateTimePopupTypeComponent in during updateModel to '" + calendarPopup.getValue() + "'");
		}
	}
	
	/**
	 * Returns "-1" for empty input and otherwise the text reformatted into DATE_FORMAT, for
	 * example "yyyy-MM-ddTHH:mm:ss" input becomes "yyyy-MM-dd HH:mm:ss". Text that does not parse
	 * raises an InvalidSchemaException.
	 */
	public static String validate(String value){
		if (value.equals(""))
		{
			return "-1";
		}
	
		value = value.replace('T',' ');
		
		try
		{
			Calendar cal = parseWithPattern(value);
			SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
	        df.setTimeZone(TimeZone.getDefault());
			return df.format(cal.getTime());
		}
		catch(ParseException e)
		{
			throw new InvalidSchemaException(e,e.getMessage(),"Parse exception for DateTimePopupTypeComponent during setValue to '" + value + "'");
		}
	}

	public void setValue(Object aValue){
		String value = ((String)aValue).replace('T',' ');
		
		// For empty input the popup keeps its current date, and updateModel writes that date to
		// the instance; the text returned by getText is discarded.
		if (value.length() == 0)
		{
			calendarPopup.getText(); 
			updateModel();
		}
		else
		{
			calendarPopup.setText(validate(value));
		}
		
	}
	
	/** 
	 * Check the format of the entered date string 
	 */
	protected static Calendar parseWithPattern(String dateTimeStr) throws ParseException {    
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);    
		// Non-lenient parsing rejects out-of-range fields such as month 13, instead of rolling
		// them over.
		sdf.setLenient(false);    
		Calendar calendar = GregorianCalendar.getInstance();    
		ParsePosition pp = new ParsePosition(0);
		Date date = sdf.parse(dateTimeStr, pp);    
		
		// With a ParsePosition, parse reports failure through the position rather than by
		// throwing. These checks reject both a failed parse and text that has extra characters
		// after a valid date.
		if (pp.getIndex() != dateTimeStr.length() || pp.getErrorIndex() != -1)
		{
			throw new ParseException(I18n.getEx("UI.Parse.InvalidDateTime",dateTimeStr), pp.getIndex());
		}
	
		calendar.setTime(date);    
		return calendar;    
	}
	
}
