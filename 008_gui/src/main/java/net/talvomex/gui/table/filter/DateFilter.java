package net.talvomex.gui.table.filter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

/**
 * Filter implementation which checks for dates.<br>
 * The {@link DateFilter} uses day and time to filter data.<br>
 * Following objects can be filtered:
 * <ul>
 * <li>{@link Date}
 * <li>{@link Calendar}
 * 
 * @see net.talvomex.gui.table.filter.AbstractFilter
 * @see FilterUI#restoreFilter(Element)
 * @see Filter#toElement()
 */
public class DateFilter extends AbstractFilter implements SQLFilter {

    SimpleDateFormat dateFormat;

    Calendar startDate;

    Calendar endDate;

    /**
     * Filter filters all values after the current time; no end date is set.
     * 
     * @param filterViewName name for the filter instance
     * @param format format used for the dates
     * 
     * @see FilterUI#getName()
     * @see DateFilterUI#getFilter()
     */
    public DateFilter(String filterViewName, SimpleDateFormat format) {
        super(filterViewName);
        
        // Start is the moment of construction; a null end leaves the range open.
        this.startDate = Calendar.getInstance();
        this.endDate = null;
        dateFormat = format;
    }

    /**
     * Filter filters all values after this start date and before this end date.
     * <p>If startDate is null and endDate is not null the filter filters all values before the endDate.</p>
     * <p>If endDate is null and startDate is not null the filter filters all values after the startDate.</p>
     * 
     * @param filterViewName name for the filter instance
     * @param startDate start date
     * @param endDate end date
     * @param format format used for the dates
     * 
     * @see FilterUI#getName()
     * @see DateFilterUI#getFilter()
     * @see FilterUI#restoreFilter(Element)
     */
    public DateFilter(String filterViewName,
                      Calendar startDate, 
                      Calendar endDate,
                      SimpleDateFormat format)
    {
        super(filterViewName);
        
        this.startDate = startDate;
        this.endDate = endDate;
        dateFormat = format;
    }

    /**
     * Creates a {@link DateFilter} from an XML element.
     * 
     * @param element the XML element
     * 
     * @see DateFilterUI#restoreFilter(Element)
     */
    public DateFilter(Element element) {
        super(element);

        // Start and end are milliseconds since the epoch, as written by toElement. A missing
        // attribute leaves that bound null, so the range stays open on that side.
        dateFormat = new SimpleDateFormat(element.getAttributeValue("format"));
        String start = element.getAttributeValue("start");

        if (start != null) {
            startDate = Calendar.getInstance();
            // Long.parseLong throws NumberFormatException for a value that is not a plain long.
            startDate.setTimeInMillis(Long.parseLong(start));
        }

        String end = element.getAttributeValue("end");

        if (end != null) {
            endDate = Calendar.getInstance();
            endDate.setTimeInMillis(Long.parseLong(end));
        }
    }

    /*
     * @see net.talvomex.gui.table.filter.Filter#filter(java.lang.Object)
     * 
     * @see DateFilterUI#getFilter()
     */
    public boolean filter(Object data) {
        // Both bounds are exclusive, so a value equal to start or end is rejected. With no bound
        // set, every Date or Calendar passes. Any other type, including null, is rejected.
        if (data instanceof Date) {
            Date d = (Date) data;

            if (startDate != null && endDate == null) {
                return startDate.getTime().before(d);
            }
            else if (startDate == null && endDate != null) {
                return endDate.getTime().after(d);
            }
            else if (startDate != null && endDate != null) {
                return startDate.getTime().before(d) && endDate.getTime().after(d);
            }
            else
                return true;

        }
        else if (data instanceof Calendar) {
            Calendar cal = (Calendar) data;

            if (startDate != null && endDate == null) {
                // Calendar.before and after compare the instants in milliseconds, so time zones of
                // the two calendars do not matter.
                return startDate.before(cal);
            }
            else if (startDate == null && endDate != null) {
                return endDate.after(cal);
            }
            else if (startDate != null && endDate != null) {
                return startDate.before(cal) && endDate.after(cal);
            }
            else
                return true;
        }

        return false;
    }

    public Calendar getStartDate() {
        return this.startDate;
    }

    public Calendar getEndDate() {
        return this.endDate;
    }

    /**
     * @see net.talvomex.gui.table.filter.SQLFilter#getWhereClause(String)
     */
    public String getWhereClause(String columnName) {
        // Unlike filter(), these bounds are inclusive (>=, <=, between). Values are quoted
        // millisecond numbers, e.g. column "t" with start 1000 and end 2000 gives "t between
        // '1000' and '2000'". With no bound the result is an empty string.
        if (startDate != null && endDate == null) {
            return columnName + ">='" + startDate.getTimeInMillis() + "'";
        }
        else if (startDate == null && endDate != null) {
            return columnName + "<='" + endDate.getTimeInMillis() + "'";
        }
        else if (startDate != null && endDate != null) {
            return columnName + " between '" + startDate.getTimeInMillis() + "' and '" + endDate.getTimeInMillis() + "'";
        }
        else
            return "";

    }

    /*
     * @see net.talvomex.gui.table.filter.Filter#toElement()
     */
    public Element toElement() {
        Element dateElement = super.toElement();

        // The pattern is stored so the Element constructor can rebuild the same format.
        dateElement.setAttribute("format", dateFormat.toPattern());

        if (startDate != null) {
            dateElement.setAttribute("start", Long.toString(startDate.getTimeInMillis()));
        }

        if (endDate != null) {
            dateElement.setAttribute("end", Long.toString(endDate.getTimeInMillis()));
        }

        return dateElement;
    }

}
