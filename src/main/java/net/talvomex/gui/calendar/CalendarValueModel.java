package net.talvomex.gui.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * The date of a calendar popup, shared by its text field, month table and time panel: a date and
 * time kept between an optional minimum and maximum, or no date at all. Every change is reported
 * to the {@link CalendarListener}s.
 * <p>
 * The model always has a calendar to show (the underlying calendar): the date, or, while there is
 * no date, the month shown, which starts at today (moved into the range).
 */
public class CalendarValueModel {

    private Calendar calendar;

    private boolean noDate;

    private Calendar minCalendar;

    private Calendar maxCalendar;

    private boolean selectValidDateOnPrevMonthNav = false;

    private List listeners = new ArrayList();

    /**
     * @param value the date, or null for no date
     * @param minCalendar the earliest date allowed, or null
     * @param maxCalendar the latest date allowed, or null
     */
    public CalendarValueModel(Calendar value, Calendar minCalendar, Calendar maxCalendar) {
        setMinCalendar(minCalendar);
        setMaxCalendar(maxCalendar);
        if (value == null) {
            noDate = true;
            calendar = Calendar.getInstance();
            if (this.minCalendar != null && calendar.before(this.minCalendar)) {
                calendar.setTime(this.minCalendar.getTime());
            } else if (this.maxCalendar != null && calendar.after(this.maxCalendar)) {
                calendar.setTime(this.maxCalendar.getTime());
            }
        } else {
            calendar = (Calendar) value.clone();
        }
    }

    /**
     * @return a copy of the date, or null when there is none
     */
    public Calendar getValue() {
        return noDate ? null : (Calendar) calendar.clone();
    }

    /**
     * @return the calendar shown (the date itself, not a copy); never null
     */
    public Calendar getUnderlyingCalendar() {
        return calendar;
    }

    /**
     * Sets the date (with the calendar's time zone). A non-lenient calendar whose fields are not a
     * real date, and a date outside the range, are refused.
     *
     * @param newCalendar the new date, or null for no date
     * @return whether the date was set
     */
    public boolean setCalendar(Calendar newCalendar) {
        if (newCalendar == null) {
            return setTime(null);
        }
        Calendar candidate = (Calendar) newCalendar.clone();
        try {
            candidate.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (!isInRange(candidate)) {
            return false;
        }
        boolean changed = noDate || candidate.getTimeInMillis() != calendar.getTimeInMillis()
                || !candidate.getTimeZone().equals(calendar.getTimeZone());
        calendar = candidate;
        noDate = false;
        if (changed) {
            fireDateChanged();
        }
        return true;
    }

    /**
     * Sets the date to an instant, keeping the time zone. A date outside the range is refused.
     *
     * @param date the new date, or null for no date
     * @return whether the date was set
     */
    public boolean setTime(Date date) {
        if (date == null) {
            if (!noDate) {
                noDate = true;
                fireDateChanged();
            }
            return true;
        }
        Calendar candidate = (Calendar) calendar.clone();
        candidate.setTime(date);
        if (!isInRange(candidate)) {
            return false;
        }
        if (noDate || candidate.getTimeInMillis() != calendar.getTimeInMillis()) {
            calendar.setTime(date);
            noDate = false;
            fireDateChanged();
        }
        return true;
    }

    /**
     * @param field a Calendar field, e.g. Calendar.MONTH
     * @return the field of the calendar shown
     */
    public int get(int field) {
        return calendar.get(field);
    }

    /**
     * Moves the calendar shown (and the date, if there is one) by an amount of a field, e.g. one
     * month back. A move that would leave the range is not made; but with
     * {@link #setSelectValidDateOnPrevMonthNav(boolean)} set, a move past the minimum (maximum)
     * goes to the minimum's (maximum's) day at the same time of day, or to the minimum (maximum)
     * itself when that time of day is outside the range.
     *
     * @param field a Calendar field
     * @param amount how far to move; negative to move back
     */
    public void add(int field, int amount) {
        Calendar candidate = (Calendar) calendar.clone();
        candidate.add(field, amount);
        if (!isInRange(candidate)) {
            if (!selectValidDateOnPrevMonthNav) {
                return;
            }
            Calendar bound = minCalendar != null && candidate.before(minCalendar) ? minCalendar : maxCalendar;
            Calendar boundDay = (Calendar) bound.clone();
            boundDay.setTimeZone(calendar.getTimeZone());
            boundDay.set(Calendar.HOUR_OF_DAY, candidate.get(Calendar.HOUR_OF_DAY));
            boundDay.set(Calendar.MINUTE, candidate.get(Calendar.MINUTE));
            boundDay.set(Calendar.SECOND, candidate.get(Calendar.SECOND));
            boundDay.set(Calendar.MILLISECOND, candidate.get(Calendar.MILLISECOND));
            candidate = isInRange(boundDay) ? boundDay : bound;
        }
        calendar.setTime(candidate.getTime());
        fireDateChanged();
    }

    /**
     * @return the week of month (Calendar.WEEK_OF_MONTH) of the first day of the month shown
     */
    public int getFirstWeekOfMonth() {
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * @return the first day of the week (e.g. Calendar.SUNDAY) of the calendar shown
     */
    public int getFirstDayOfWeek() {
        return calendar.getFirstDayOfWeek();
    }

    /**
     * Returns the day in a cell of the month table of the month shown, at the time of day shown.
     * Cells before the first or after the last day of the month are days of the months around it.
     *
     * @param week the row: 0 for the week holding the first of the month
     * @param dayOfWeek the column: 0 for the first day of the week
     * @return a new calendar
     */
    public Calendar getCalendar(int week, int dayOfWeek) {
        Calendar cell = (Calendar) calendar.clone();
        cell.set(Calendar.DAY_OF_MONTH, 1);
        int offset = CalendarTableModel.roll(cell.get(Calendar.DAY_OF_WEEK) - cell.getFirstDayOfWeek());
        cell.add(Calendar.DAY_OF_MONTH, week * 7 + dayOfWeek - offset);
        return cell;
    }

    /**
     * @param minCalendar the earliest date allowed, or null for none
     */
    public void setMinCalendar(Calendar minCalendar) {
        this.minCalendar = minCalendar == null ? null : (Calendar) minCalendar.clone();
    }

    /**
     * @param maxCalendar the latest date allowed, or null for none
     */
    public void setMaxCalendar(Calendar maxCalendar) {
        this.maxCalendar = maxCalendar == null ? null : (Calendar) maxCalendar.clone();
    }

    /**
     * @param selectValidDateOnPrevMonthNav see {@link #add(int, int)}
     */
    public void setSelectValidDateOnPrevMonthNav(boolean selectValidDateOnPrevMonthNav) {
        this.selectValidDateOnPrevMonthNav = selectValidDateOnPrevMonthNav;
    }

    /**
     * Shows the same instant in another time zone.
     *
     * @param timeZone the new zone
     */
    public void setTimeZone(TimeZone timeZone) {
        calendar.setTimeZone(timeZone);
        fireDateChanged();
    }

    public void addCalendarListener(CalendarListener listener) {
        listeners.add(listener);
    }

    public void removeCalendarListener(CalendarListener listener) {
        listeners.remove(listener);
    }

    private boolean isInRange(Calendar candidate) {
        long time = candidate.getTimeInMillis();
        return (minCalendar == null || time >= minCalendar.getTimeInMillis())
                && (maxCalendar == null || time <= maxCalendar.getTimeInMillis());
    }

    private void fireDateChanged() {
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
            ((CalendarListener) it.next()).dateChanged();
        }
    }
}
