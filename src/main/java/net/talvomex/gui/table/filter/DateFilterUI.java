package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.calendar.CalendarPopup;
import net.talvomex.gui.i18n.I18n;

import org.jdom.Element;

/**
 * The DateFilterUI fits in a FIlterTable and specifies how to build a UI for creating
 * and saving DateFilters.
 */
public class DateFilterUI extends AbstractFilterUI
{
	/**
	 * Format that date should be interpreted as.
	 */
	SimpleDateFormat dateFormat;
	
	/**
	 * Calendar Popup where the user enters the start date of the filter
	 */
	CalendarPopup startPopup;
	
	/**
	 * Calendar Popup where the user enters the end date of the filter
	 */
	CalendarPopup endPopup;
	
	/**
	 * Main Panel that shows the components to create the filter.
	 */
	JPanel datePanel;
	
	/**
	 * Constructs a new DateFilterUI.
	 * @param name - a label for just this DateFilterUI
	 */
	public DateFilterUI(String name, String aDisplayName)
	{
		super(name, aDisplayName);
		// This default pattern is passed to both calendar popups and saved with each DateFilter
		// this UI creates.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	   
	/**
	 * Constructs a new DateFilterUI that formats dates based on <i>dateFormat</i>
	 * @param name - a label for just this DateFilterUI
	 * @param dateFormat - some presentable format for the dates, such as YYYY-MM-dd
	 */
	public DateFilterUI(String name, String aDisplayName, String dateFormat)
	{
		super(name, aDisplayName);
		this.dateFormat = new SimpleDateFormat(dateFormat);
	}
		
	/** 
	 * @see net.talvomex.gui.table.filter.AbstractFilterUI#getView()
	 */
	public JComponent getView()
	{		
		// The view is built once and reused. The popups exist only after the first call, so
		// isFilterEnabled, getFilter, setFilter and verifyFilter throw NullPointerException before
		// it.
		if (datePanel == null)
		{
			// Two columns and two rows separated by 5-pixel gaps. Constraints such as "2 0" name
			// the column, then the row.
			double[][] sizes = {{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
	  						  {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}};
			datePanel = new JPanel(new TableLayout(sizes));
			datePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
			startPopup = new CalendarPopup(null, dateFormat.toPattern(), true);
			endPopup = new CalendarPopup(null, dateFormat.toPattern(), true);
			datePanel.add(new JLabel(I18n.getInstance().getString("StartDate")), "0 0");
			datePanel.add(startPopup, "2 0");
			
			datePanel.add(new JLabel(I18n.getInstance().getString("EndDate")), "0 2");
			datePanel.add(endPopup, "2 2");
		}
		return datePanel;
	}

	/** 
	 * @see net.talvomex.gui.table.filter.AbstractFilterUI#isFilterEnabled()
	 */
	public boolean isFilterEnabled()
	{
		return startPopup.getValue() != null || endPopup.getValue() != null;
	}

	/** 
	 * @see net.talvomex.gui.table.filter.AbstractFilterUI#getFilter()
	 */
	public Filter getFilter()
	{
		if (startPopup.getValue() == null && endPopup.getValue() == null)
		{
			return null;
		}
		else
		{
			// Either popup may be empty, giving an open-ended DateFilter; both empty means no
			// filter at all.
			return new DateFilter(getName(), startPopup.getValue(), endPopup.getValue(), dateFormat);
		}
	}

	/**
	 * This reverse engineers values in aFilter and sets them in this DateFilterUI.
	 * It is the complementary operation to getFilter.
	 */
	public void setFilter(Filter aFilter)
	{
	    // Casting null yields null, so the cast ahead of the null check is harmless. Any other
	    // filter type throws ClassCastException.
	    DateFilter df = (DateFilter)aFilter;
        if (aFilter == null)
		{
			startPopup.setCalendar(null);
			endPopup.setCalendar(null);
		}
		else
		{
			startPopup.setCalendar(df.getStartDate());
			endPopup.setCalendar(df.getEndDate());
		}
	}

	/** 
	 * @see net.talvomex.gui.table.filter.AbstractFilterUI#longHandNotation(net.talvomex.gui.table.filter.Filter)
	 * @throws <i>RuntimeException</i> if aFilter is not instance of DateFilter.
	 */
	public String longHandNotation(Filter filter)
	{
	    // A filter that is not a DateFilter throws ClassCastException here.
	    DateFilter df = (DateFilter)filter;
	    if (df.getStartDate() != null && df.getEndDate() == null)
	    {
	        String datePattern = I18n.getInstance().getString("DatesAfterPattern");
	        String startStr = dateFormat.format(df.getStartDate().getTime());
	        return MessageFormat.format(datePattern, startStr);
	    }
	    else if (df.getEndDate() != null && df.getStartDate() == null)
	    {
	        String datePattern = I18n.getInstance().getString("DatesBeforePattern");
	        String endStr = dateFormat.format(df.getEndDate().getTime());
	        return MessageFormat.format(datePattern, endStr);
	   
	    }
	    else if (df.getStartDate() != null && df.getEndDate() != null)
	    {
	        // The start date fills the pattern's first placeholder and the end date the second.
	        String dateString = I18n.getInstance().getString("DatesBetweenPattern");
	        String startStr = dateFormat.format(df.getStartDate().getTime());
	        String endStr = dateFormat.format(df.getEndDate().getTime());
	        return MessageFormat.format(dateString, startStr, endStr);
	    }
	    else
	    {
	        return I18n.getInstance().getString("ShowAnyDate");
	    }
	}

    /** 
     * @see net.talvomex.gui.table.filter.AbstractFilterUI#restoreFilter(Element)
     */
	public Filter restoreFilter(Element filterElement)
    {
        return new DateFilter(filterElement);
    }

	/**
	 * Verifies that the end date is after the start date to ensure that
	 * no empty ranges are created. Also considers open ended ranges. 
	 * @see net.talvomex.gui.table.filter.FilterUI#verifyFilter()
	 */
	public boolean verifyFilter()
	{
		Calendar start = startPopup.getValue();
		Calendar end = endPopup.getValue();
		if (start != null && end != null)
		{
			// The comparison is strict, so equal start and end dates fail. DateFilter excludes
			// both bounds, so such a range would match nothing.
			return start.before(end);
		}
		else
		{
			return true;
		}
	}

	/**
	 * @see net.talvomex.gui.table.filter.FilterUI#getVerificationWarning()
	 */
	public String getVerificationWarning()
	{
		return I18n.getInstance().getString("filterVerification.text.EndDateBeforeStartDate");
	}

}
