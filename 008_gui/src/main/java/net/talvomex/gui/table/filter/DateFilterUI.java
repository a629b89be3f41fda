/*
 * Edits a date range filter through two calendar popups, one for the start and one for the end,
 * and converts between that state and DateFilter objects. getView builds the popups lazily, so it
 * must run before isFilterEnabled, getFilter, setFilter or verifyFilter use them;
 * FilterEditorPanel calls getView for each UI when it initializes. getFilter and setFilter move
 * dates between popups and filter, verifyFilter rejects a start that is not before the end, and
 * longHandNotation turns a filter into readable text.
 */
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
 * {@link DateFilter} user interface component.
 * 
 * @see FilterUI
 */
public class DateFilterUI extends AbstractFilterUI {

    /**
     * Shared pattern: the popups display dates with it, every DateFilter built here carries it,
     * and longHandNotation formats with it.
     */
    SimpleDateFormat dateFormat;

    CalendarPopup startPopup;

    CalendarPopup endPopup;

    JPanel datePanel;

    /**
     * Constructs a {@link DateFilterUI}.
     * 
     * @param name
     *            name for the filter view
     * @param aDisplayName
     *            display name for the end user, passed to {@link AbstractFilterUI}
     * @param dateFormat
     *            pattern for formatting of dates
     * 
     * @see SimpleDateFormat#SimpleDateFormat(String)
     */
    public DateFilterUI(String name, String aDisplayName, String dateFormat) {
        super(name, aDisplayName);
        this.dateFormat = new SimpleDateFormat(dateFormat);
    }

    /*
     * @see net.talvomex.gui.table.filter.AbstractFilterUI#getView()
     */
    public JComponent getView() {
        if (datePanel == null) {
            // TableLayout sizes: a preferred-size label column, a 5-pixel gap and a preferred-size
            // popup column; the rows follow the same scheme, so the start date sits above the end
            // date.
            double[][] sizes = { { -2, 5, -2 }, { -2, 5, -2 } };
            datePanel = new JPanel(new TableLayout(sizes));
            datePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            startPopup = new CalendarPopup(null, dateFormat.toPattern(), true);
            endPopup = new CalendarPopup(null, dateFormat.toPattern(), true);

            datePanel.add(new JLabel(I18n.getInstance().getString("StartDate")), "0, 0");
            datePanel.add(startPopup, "2, 0");
            datePanel.add(new JLabel(I18n.getInstance().getString("EndDate")), "0, 2");
            datePanel.add(endPopup, "2, 2");
        }

        return datePanel;
    }

    /**
     * Returns true if a start date or an end date is set.
     * 
     * @see CalendarPopup#getValue()
     */
    public boolean isFilterEnabled() {
        // Either side alone enables the filter, which matches getFilter returning null only when
        // both popups are empty.
        return startPopup.getValue() != null || endPopup.getValue() != null;
    }

    /**
     * Creates a new {@link DateFilter} instance.
     * 
     * @return the new {@link DateFilter} instance, or <code>null</code> if no date is set
     * 
     * @see DateFilterUI#setFilter(Filter)
     */
    public Filter getFilter() {
        if (startPopup.getValue() == null && endPopup.getValue() == null) {
            return null;
        }
        else {
            // An unset popup gives null, which DateFilter reads as an open side; with only an end
            // date, the filter keeps values before that end.
            return new DateFilter(getName(), startPopup.getValue(), endPopup.getValue(), dateFormat);
        }
    }

    public void setFilter(Filter aFilter) {
        // Casting null is legal, so the null check below still works; null comes from the clear
        // action and empties both popups.
        DateFilter df = (DateFilter) aFilter;

        if (aFilter == null) {
            startPopup.setCalendar(null);
            endPopup.setCalendar(null);
        }
        else {
            startPopup.setCalendar(df.getStartDate());
            endPopup.setCalendar(df.getEndDate());
        }
    }

    /*
     * @see net.talvomex.gui.table.filter.AbstractFilterUI#longHandNotation(net.talvomex.gui.table.filter.Filter)
     */
    public String longHandNotation(Filter filter) {
        DateFilter df = (DateFilter) filter;

        if (df.getStartDate() != null && df.getEndDate() == null) {
            String datePattern = I18n.getInstance().getString("DatesAfterPattern");
            String startStr = dateFormat.format(df.getStartDate().getTime());
            // Formats with this UI's pattern rather than the filter's own and passes the start
            // string as the single message argument.
            return MessageFormat.format(datePattern, new Object[] { startStr });
        }
        else if (df.getEndDate() != null && df.getStartDate() == null) {
            String datePattern = I18n.getInstance().getString("DatesBeforePattern");
            String endStr = dateFormat.format(df.getEndDate().getTime());
            return MessageFormat.format(datePattern, new Object[] { endStr });
        }
        else if (df.getStartDate() != null && df.getEndDate() != null) {
            String dateString = I18n.getInstance().getString("DatesBetweenPattern");
            String startStr = dateFormat.format(df.getStartDate().getTime());
            String endStr = dateFormat.format(df.getEndDate().getTime());
            return MessageFormat.format(dateString, new Object[] { startStr, endStr });
        }

        // Reached when the filter has neither date, which getFilter never produces but a restored
        // element without start and end attributes can.
        return I18n.getInstance().getString("ShowAnyDate");
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterUI#restoreFilter(org.jdom.Element)
     */
    public Filter restoreFilter(Element filterElement) {
        // The element carries the pattern and both dates as millisecond attributes, as written by
        // DateFilter.toElement.
        return new DateFilter(filterElement);
    }

    /*
     * @see net.talvomex.gui.table.filter.AbstractFilterUI#verifyFilter()
     */
    public boolean verifyFilter() {
        Calendar start = startPopup.getValue();
        Calendar end = endPopup.getValue();

        // Strict ordering: equal start and end dates fail and lead to getVerificationWarning; a
        // single date or no date always passes.
        if (start != null && end != null)
            return start.before(end);
        else
            return true;
    }

    /*
     * @see net.talvomex.gui.table.filter.AbstractFilterUI#getVerificationWarning()
     */
    public String getVerificationWarning() {
        return I18n.getInstance().getString("filterVerification.text.EndDateBeforeStartDate");
    }

}
