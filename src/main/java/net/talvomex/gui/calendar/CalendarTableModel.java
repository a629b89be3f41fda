package net.talvomex.gui.calendar;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A Swing TableModel to handle calendars.
 *
 */
public class CalendarTableModel extends AbstractTableModel implements CalendarListener {

  protected CalendarValueModel valueModel;
  protected String[] shortWeekdays;
  protected TableColumnModel weekDayModel;


  public CalendarTableModel(CalendarValueModel valueModel){
    this(valueModel, Locale.getDefault());
  }

  /**
   *
   * Constructor.
   * @param valueModel CalendarValueModel
   * @param locale Locale
   */
  public CalendarTableModel(CalendarValueModel valueModel, Locale locale){
    this.valueModel = valueModel;
    this.valueModel.addCalendarListener(this);
    shortWeekdays = new DateFormatSymbols(locale).getShortWeekdays();
    // getShortWeekdays is indexed by the Calendar constants 1 to 7, and index 0 holds no day.
    // Moving Saturday (7) to index 0 and dropping index 7 leaves the names indexed by Calendar day
    // modulo 7.
    shortWeekdays[0] = shortWeekdays[7];
    String[] newShortWeekdays = new String[7];
    System.arraycopy(shortWeekdays, 0, newShortWeekdays, 0, 7);
    shortWeekdays = newShortWeekdays;
    weekDayModel = new WeekDayModel();
  }


  /**
   *
   * @return TableColumnModel
   */
  public TableColumnModel getColumnModel(){
    return weekDayModel;
  }

  /**
   *
   * @return int
   */
  public int getColumnCount() {
    return 7;
  }

  /**
   *
   * @return boolean
   */
  public boolean isCellEditable(){
    return false;
  }
  
  public Object getValueAt(int week, int day) {
    Calendar tmpCal = valueModel.getCalendar(week, day);
    Integer dayOfMonth = new Integer(tmpCal.get(Calendar.DAY_OF_MONTH));
    return dayOfMonth;
  }
  
  public boolean inCalendar(int week, int day){
    Calendar cal = valueModel.getCalendar(week, day);
    return cal.get(Calendar.MONTH) == valueModel.get(Calendar.MONTH);
  }

  /**
   *
   * @return int
   */
  public int getRowCount() {
    int firstWeek = valueModel.getFirstWeekOfMonth();
    // A clone is used so that moving it to the month's last day leaves the shared date unchanged.
    // Weeks 1 to 5 give 5 rows.
    Calendar tmpCal = (Calendar)valueModel.getUnderlyingCalendar().clone();
    tmpCal.set(Calendar.DAY_OF_MONTH, tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH));
    int lastWeek = tmpCal.get(Calendar.WEEK_OF_MONTH);
    return (lastWeek - firstWeek + 1);
  }
  
  public int getWeekOfMonth(){
    return valueModel.get(Calendar.WEEK_OF_MONTH) - 1;
  }
  
  public int getDayOfWeek(){
    return valueModel.get(Calendar.DAY_OF_WEEK) - 1;
  }
  
  public void addDays(int days){
    valueModel.add(Calendar.DAY_OF_MONTH, days);
  }

  public void addWeeks(int weeks){
    valueModel.add(Calendar.WEEK_OF_MONTH, weeks);
  }

  /**
   * A structure event is fired because the number of week rows can differ between months. The
   * weekday columns survive it because the table was built with its own column model.
   */
  public void nextMonth(){
    //update the value of the calendar
    valueModel.add(Calendar.MONTH, 1);
    //then let the views know about the change
    fireTableStructureChanged();
  }

  /**
   * A structure event is fired because the number of week rows can differ between months.
   */
  public void prevMonth(){
    //update the value of the calendar
    valueModel.add(Calendar.MONTH, -1);
    //then let the views know about the change
    fireTableStructureChanged();
  }

  protected CalendarValueModel getValueModel(){
    return valueModel;
  }

  public void prevYear(){
    valueModel.add(Calendar.YEAR, -1);
    //then let the views know about the change
    fireTableStructureChanged();
  }

  public void nextYear(){
    valueModel.add(Calendar.YEAR, 1);
    //then let the views know about the change
    fireTableStructureChanged();
  }

  /**
   * The date can move to another month with a different number of rows, so the whole structure is
   * refreshed.
   */
  public void dateChanged(){
    fireTableStructureChanged();
  }

  /**
   *
   * @param dayOfWeek int
   * @return int
   */
  public static int roll(int dayOfWeek){
    //result is between 0 and 6
    return (((dayOfWeek % 7) + 7) % 7);
  }

  /**
   * This class provides a TableColumnModel interface
   * suitable for handling the columns here.
   *
   */
  public class WeekDayModel extends DefaultTableColumnModel implements Serializable {

    public WeekDayModel(){

      int firstDayOfWeek = valueModel.getUnderlyingCalendar().getFirstDayOfWeek();

      //one column per weekday, starting at the first day of the week

      for(int i=0; i<shortWeekdays.length; i++){
        TableColumn c = new TableColumn(i);
        // Columns start at the first day of the week. With Monday (2) first, column 0 reads index
        // 2, Monday, and column 6 reads roll(8) = 1, Sunday.
        String shortWeekDay = shortWeekdays[roll(i + firstDayOfWeek)];
        c.setHeaderValue(shortWeekDay);
        c.setIdentifier(shortWeekDay);
        c.setResizable(false);
        c.sizeWidthToFit();
        this.addColumn(c);
      }

    }


  }

}
