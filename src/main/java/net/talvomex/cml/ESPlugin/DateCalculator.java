package net.talvomex.cml.ESPlugin;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to help with current date calculations
 */
public class DateCalculator extends GregorianCalendar{
    /**
     * Only whole-hour times ending in ":00:00" and an uppercase zone name match. The zone is
     * captured but not applied, so fields are set in the default time zone.
     */
    private static String REGEX = "([0-9]+)-([0-9]+)-([0-9]+) ([0-9]+):00:00 ([A-Z]+)";
    private static String FORMAT = "yyyy-MM-dd HH:00:00 zzz";

	DateCalculator(int year, int month, int day, int hour) {
		super(Locale.getDefault());
		adjustDate(year,month,day,hour);
	}
	/**
	 * Parses a date in the format "yyyy-MM-dd HH:00:00 zzz"; otherwise the current time is kept.
	 * @param date
	 */
	DateCalculator(String date) {
		super(Locale.getDefault());
		
		Pattern regexPattern = Pattern.compile(REGEX);
		Matcher regexMatch = regexPattern.matcher(date);
		
		// Without a match the calendar keeps the current instant it was constructed with.
		if (regexMatch.find())
		{
			if (regexMatch.groupCount() == 5)
			{
				int year = (new Integer(regexMatch.group(1))).intValue();
				int month = (new Integer(regexMatch.group(2))).intValue();
				int day = (new Integer(regexMatch.group(3))).intValue();
				int hour = (new Integer(regexMatch.group(4))).intValue();
				adjustDate(year,month,day,hour);
			}
		}		
	}
	
	/**
	 * Months are 1-based here but 0-based in Calendar. Minute is set to 0; seconds and
	 * milliseconds are left unchanged.
	 */
	private void adjustDate(int year, int month, int day, int hour)
	{
		set(year,(month-1),day,hour,0);
	}
	
	/**
	 * Add hour to the date
	 * @param numberHours scan cycle is recurring for every number of hours
	 */
	public void addHour(int numberHours)
	{
		add(GregorianCalendar.HOUR_OF_DAY,numberHours);
	}
	
	/**
	 * Add day to the date
	 * @param numberDays scan cycle is recurring for every number of days
	 */
	public void addDay(int numberDays)
	{
		add(GregorianCalendar.DAY_OF_MONTH,numberDays);
	}
	/**
	 * Add week to the date
	 * @param numberWeeks scan cycle is recurring for every number of weeks
	 */
	public void addWeek(int numberWeeks)
	{
		// Each unit adds seven days and rolls into later months and years.
		add(GregorianCalendar.WEEK_OF_MONTH,numberWeeks);
	}
	/**
	 * Add month to the date
	 * @param numberMonths scan cycle is recurring for every number of months
	 */
	public void addMonth(int numberMonths)
	{
		// add clamps a 29th, 30th or 31st to the last day of a shorter month, and the clamped day
		// carries into later additions. Example: the 31st of January plus 1 month gives the 28th
		// of February in a common year, and adding another month gives the 28th of March.
		int dayMonth = get(GregorianCalendar.DAY_OF_MONTH);
		if (dayMonth <= 28 || dayMonth == 30 || dayMonth == 31)
		{
		   	add(GregorianCalendar.MONTH,numberMonths);
		}
		else if (dayMonth == 29)
		{
		  add(GregorianCalendar.MONTH,numberMonths);
		  if (get(GregorianCalendar.DAY_OF_MONTH) == 1)
		  {
			 add(GregorianCalendar.DAY_OF_MONTH,-2);
		  }
		}
	}
	/**
	 * Add year to the date
	 * @param numberYears scan cycle is recurring for every number of years
	 */
	public void addYear(int numberYears)
	{
		add(GregorianCalendar.YEAR,numberYears);
	}
	
    
    public String toString()
    {
    	// Gives "yyyy-MM-dd HH:00:00" with the zone removed.
    	SimpleDateFormat dateFormatNoTimeZone = createDateFormatWithoutTimeZone(FORMAT);
    	return dateFormatNoTimeZone.format(getTime());
    }
    
    private SimpleDateFormat createDateFormatWithoutTimeZone(String formatPattern) {
        StringBuffer newFormatBuffer = new StringBuffer();
        boolean isQuoted = false;
        for (int i = 0; i < formatPattern.length() ;i++) {
            char c = formatPattern.charAt(i);
            // Letters inside single quotes are literal and kept; 'z' and 'Z' outside quotes are
            // dropped.
            if (isQuoted || (Character.toLowerCase(c) != 'z')) {
                newFormatBuffer.append(c);
            }
            if (c == '\'') {
                isQuoted = !isQuoted;
            }
        }
        // trim removes the space left before the removed zone field.
        SimpleDateFormat dateFormat = new SimpleDateFormat(newFormatBuffer.toString().trim());
        dateFormat.setLenient(true);

        return dateFormat;
    }	
}
