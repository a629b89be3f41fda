package net.talvomex.gui.table.filter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

/**
 * The DateFilter is a generic RowFilter that filters a table on a date range.
 * For example, a DateFilter can filter a table on every row after Christmas, or every
 * row before July 3. If both dates are given, it will filter on every row between two dates.
 */
public class DateFilter extends AbstractFilter implements SQLFilter
{
	/**
	 * Format that date should be interpreted as.
	 */
	SimpleDateFormat dateFormat;
	
	/**
	 * The Start date of the date fillter
	 */
    Calendar startDate;
    
	/**
     * The End Date of the Date Filter.
     */
    Calendar endDate;
    
	/**
	 * Constructs a new Date Filter whose start date is the current time and which has no end date.
	 * @param filterViewName - name of the view this filter created from
	 * @param format - format that the dates shoul be interpreted as.
	 */
	public DateFilter(String filterViewName, SimpleDateFormat format)
	{
	    // With this constructor the start defaults to the moment of construction, so only rows
	    // dated after that moment pass.
	    super(filterViewName);
		this.startDate = Calendar.getInstance();
	    this.endDate = null;
	    this.dateFormat = format;
	}
	   
	/**
	 * Constructs a new Date Filter given the start and end date.
	 * @param filterViewName - name of the view this filter created from
     * @param startDate - filter on every row after this date
     * @param endDate - filter on every row before this date
     * @param format - the format that dates should be interpreted as.
     */
	public DateFilter(String filterViewName, Calendar startDate, Calendar endDate, SimpleDateFormat format)
	{
	    super(filterViewName);
	    this.startDate = startDate;
		this.endDate = endDate;
		dateFormat = format;
	}
    	    
	/**
	 * Constructs a date filter from the given element, which may be obtained
	 * by calling filter.filter.toElement() for a concrete filter.filter class which
	 * consumes this DateFilter. The Element parameter consumed by this DateFilter
	 * should not be modified and should pass in tact to the correct concrete filter.filter.
	 * @param element - JDom element adhering to the specification of toElement()
	 */
	public DateFilter(Element element)
	{
	    super(element);
        // The "format" attribute is required: without it the SimpleDateFormat constructor receives
        // null and throws NullPointerException.
        dateFormat = new SimpleDateFormat(element.getAttributeValue("format"));
        // A missing "start" or "end" attribute leaves that bound null, giving an open-ended range.
        // Values are epoch milliseconds as written by toElement(), and non-numeric text throws
        // NumberFormatException.
        String start = element.getAttributeValue("start");
        if (start != null)
        {
            startDate = Calendar.getInstance();           
            startDate.setTimeInMillis(Long.parseLong(start));
        }
        String end = element.getAttributeValue("end");
        if (end != null)
        {
            endDate = Calendar.getInstance();           
            endDate.setTimeInMillis(Long.parseLong(end));            
        }
	}
	
	/**
	 * Date filtering is as follows<br /><br />
	 * 
	 * If there is no end date, but there is a start date, then filtering is on dates AFTER the start date.<br /><br />
	 * 
	 * If there is no start date, but there is an end date, then filtering is on dates BEFORE the end date<br /><br />
	 * 
	 * If there is both a start and end date, then filtering is on dates that fit in this range.<br /><br />
	 * 
	 * If there is no start and end date, then the full column passes.<br /><br />
	 * 
	 * Dates are compared by their millisecond values.<br /><br />
	 * 
	 * @see net.talvomex.gui.table.filter.Filter#filter(java.lang.Object)
	 */
    public boolean filter(Object data)
    {
        // Both bounds are exclusive, so a row exactly at the start or end instant fails. Values
        // that are neither Date nor Calendar, including null, fail too.
        if (data instanceof Date)
        {
            Date d = (Date)data;
    	    if (startDate != null && endDate == null)
    		{
    			return startDate.getTime().before(d);
    		}
    		else if (startDate == null && endDate != null)
    		{
    			return endDate.getTime().after(d);
    		}
    		else if (startDate != null && endDate != null)
    		{        							
    			return startDate.getTime().before(d) && endDate.getTime().after(d);
    		}
    		else
    	    {
    			return true;
    	    }
        }
        else if(data instanceof Calendar)
        {
            // Calendars are compared on their millisecond instants, so differing time zones do not
            // change the result.
            Calendar cal = (Calendar)data;
            if (startDate != null && endDate == null)
            {
                return startDate.before(cal);
            }
            else if (startDate == null && endDate != null)
            {
                return endDate.after(cal);
            }
            else if (startDate != null && endDate != null)
            {               	                             
                return startDate.before(cal) && endDate.after(cal);
            }
            else
            {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Gets the Start Date of the Date Filter.
	 * @return The Start Date.
	 */
    public Calendar getStartDate()
    {
    	return startDate;
    }
	   
	/**
	 * Gets the End Date of the Date Filter.
     * @return The End Date.
     */
    public Calendar getEndDate()
    {
    	return endDate;
    }

    /**
	 * Gets the appropriate WhereClause Clause used for a given Date filter.
	 * @param columnName - name of column concerned.
	 * @return The Proper where clause.
	 */
	public String getWhereClause(String columnName)
	{
		// Bounds are written as quoted epoch milliseconds and are inclusive. For example, start
		// 1000 and end 5000 on column t give "t between '1000' and '5000'". With no bounds the
		// result is an empty string.
		if (startDate != null && endDate == null)
		{
			return new StringBuffer().append(columnName)
									 .append(">='")
									 .append(startDate.getTimeInMillis())
									 .append("'")
									 .toString();
		}
		else if (startDate == null && endDate != null)
		{
			return new StringBuffer().append(columnName)
									 .append("<='")
									 .append(endDate.getTimeInMillis())
									 .append("'")
									 .toString();
		}
		else if (startDate != null && endDate != null)
		{
			return new StringBuffer().append(columnName)
								     .append(" between '")
								     .append(startDate.getTimeInMillis())
								     .append("' and '")
								     .append(endDate.getTimeInMillis())
								     .append("'")
								     .toString();
		}
		else
		{
			return "";
		}
	}

    /**
     * See {@link Filter#toElement()}
     */
    public Element toElement()
    {
        Element dateElement = super.toElement();
        // The pattern and millisecond values written here are exactly what the Element constructor
        // reads back.
        dateElement.setAttribute("format", dateFormat.toPattern());
        if (startDate != null)
        {
            dateElement.setAttribute("start",Long.toString(startDate.getTimeInMillis()));
        }
        if (endDate != null)
        {
            dateElement.setAttribute("end", Long.toString(endDate.getTimeInMillis()));
        }
        return dateElement;
    }
	
}
