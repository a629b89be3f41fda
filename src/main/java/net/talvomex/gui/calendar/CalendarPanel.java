package net.talvomex.gui.calendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.talvomex.util.JarOnlyResourceLoader;

/**
 * This Class is the main panel that this package is structured around.  It
 * contains the Grid to choose the date and the previous/next buttons that will
 * turn the months.  The TimePanel can show through the North area of this Panel.
 */
public class CalendarPanel extends JPanel implements CalendarListener {

  /**
   * Loaded once for the class, from the bundle named after this package plus ".calendar".
   */
  private static ResourceBundle calendarBundle = JarOnlyResourceLoader.getBundle( CalendarPanel.class.getPackage().getName() + "." + "calendar", CalendarPanel.class );
  
  /**
   * Will construct the Calendar using the CalendarValueModel.
   *
   * @param valueModel The model that tracks the Calendar.
   *
   * @param timeFormat The format used to display the time panel.
   *
   * @param locale This is the Locale to use when rendering the Grid.
   */
  public CalendarPanel(CalendarValueModel valueModel, String timeFormat, Locale locale) {
    this(valueModel, timeFormat, locale, true);
  }

  /**
   * Constructor that allows for the showing of the time panel to be disabled.
   * 
   * @param valueModel The model that tracks the Calendar.
   *
   * @param timeFormat The format used to display the time panel.
   *
   * @param locale This is the Locale to use when rendering the Grid.
   * 
   * @param shouldUseTime This should be true if you want to use the time
   *        panel and false otherwise.
   */
  public CalendarPanel(CalendarValueModel valueModel, String timeFormat, Locale locale, boolean shouldUseTime) {
    this.valueModel = valueModel;

    // Formatter for the month and year shown in the header.
    dateHeaderFormatter = new SimpleDateFormat(calendarBundle.getString("header.format"));
    // Uses the model's time zone so that the header month agrees with the calendar being shown.
    dateHeaderFormatter.setTimeZone(valueModel.getUnderlyingCalendar().getTimeZone());

    // Each icon is resolved relative to this class's package.
    monthBack = new ImageIcon(getClass().getResource("monthBack.gif"));
    yearBack = new ImageIcon(getClass().getResource("yearBack.gif"));
    monthForward = new ImageIcon(getClass().getResource("monthForward.gif"));
    yearForward = new ImageIcon(getClass().getResource("yearForward.gif"));

    calTable = new CalendarTable(new CalendarTableModel(valueModel, locale));

    // Must be set before init runs, because initTimePanel reads it.
    this.shouldUseTime = shouldUseTime;
    
    // From here on every model change reaches dateChanged, which refreshes monthLabel; monthLabel
    // itself is created in init, which follows.
    valueModel.addCalendarListener(this);
    
    init(timeFormat);
  }

  /**
   * This method constructs the CalendarPanel and all of it's Components.
   */
  private void init(String timeFormat) {
    // BorderLayout with the time panel in the North, the header in the Center
    // and the grid in the South.
    setLayout( new BorderLayout() );

    // Runs first so that the time panel, when present, takes the North area before the header and
    // grid are added.
    initTimePanel(timeFormat);

    // Horizontal BoxLayout: back buttons, centered month label, forward buttons.
    monthLabel = new JLabel(dateHeaderFormatter.format(valueModel.getUnderlyingCalendar().getTime()), SwingConstants.CENTER);
    JPanel header = new JPanel();
    header.setLayout( new BoxLayout(header, BoxLayout.X_AXIS) );
    header.add( createYearBackButton() );
    header.add( createMonthBackButton() );
    header.add( Box.createHorizontalGlue() );
    header.add( monthLabel );
    header.add( Box.createHorizontalGlue() );
    header.add( createMonthForwardButton() );
    header.add( createYearForwardButton() );

    JScrollPane scrollTable = new JScrollPane(calTable);
    // Width adds 17 pixels on each side of the table, and height allows two rows more than the
    // table holds. For example, a 200-pixel-wide table with 6 rows of 16 pixels gives 234 by 128.
    Dimension d = new Dimension((calTable.getPreferredSize().width + 17 * 2), (calTable.getRowHeight() * (calTable.getRowCount() + 2)));
    // The same size is given to both the viewport and the scroll pane.
    calTable.setPreferredScrollableViewportSize(d);
    scrollTable.setPreferredSize(d);

    // The header sits in the Center, so it takes any spare height between the time panel and the
    // grid.
    add(header, BorderLayout.CENTER);
    add(scrollTable, BorderLayout.SOUTH);
  }

  /**
   * This will create the Time Panel to display the HH:mm that is in the
   * underlying Calendar.
   * 
   * @param timeFormatString Format to show time arranged.
   */
  private void initTimePanel(String timeFormatString) {
    // When shouldUseTime is false, timePanel stays null and nothing is added.
    if ( shouldUseTime ) {
      timePanel = new TimePanel( valueModel, new SimpleDateFormat(timeFormatString) );
      // An empty TimePanel is kept in the field but is not added to the layout.
      if ( !timePanel.isEmpty() ) {
        add(timePanel, BorderLayout.NORTH);
      }
    }    
  }

  /**
   * This will recreate the timePanel using the format that is passed in.
   * 
   * @param timeFormatString Format to show time arranged.
   */
  public void updateTimePanel(String timeFormatString) {
    if ( shouldUseTime ) {
      // remove does nothing for a timePanel that was never added, such as an empty one.
      remove(timePanel);
      initTimePanel(timeFormatString);
    }
  }
  
  /**
   * This method will create the back button for the Year header.  It's action
   * listener will turn the year back.
   *
   * @return The JButton for going back one year.
   */
  private JButton createYearBackButton() {
    Action backYearAction = new AbstractAction( "Back" ) {
      public void actionPerformed(ActionEvent ae ) {
        ((CalendarTableModel)calTable.getModel()).prevYear();
        // The label reads the model's calendar, so it is refreshed only after the table model has
        // turned the year.
        updateMonthLabel();
      }
    };

    // createHeaderButton clears the button text; "Back" remains only as the Action's name.
    return createHeaderButton( backYearAction, yearBack, calendarBundle.getString("header.year.previous.Tooltip") );
  }
  
  /**
   * This method will create the forward button for the Year header.  It's action
   * listener will turn the year forward.
   *
   * @return The JButton for going forward one year.
   */
  private JButton createYearForwardButton() {
    Action forwardYearAction = new AbstractAction( "Forward" ) {
      public void actionPerformed( ActionEvent ae ) {
        ((CalendarTableModel)calTable.getModel()).nextYear();
        updateMonthLabel();
      }
    };

    return createHeaderButton( forwardYearAction, yearForward, calendarBundle.getString("header.year.next.Tooltip") );
  }

  /**
   * This method will create the back button for the Month header.  It's action
   * listener will turn the month back.
   *
   * @return The JButton for going back one month.
   */
  private JButton createMonthBackButton() {
    Action backAction = new AbstractAction( "Back" ) {
      public void actionPerformed( ActionEvent evt ) {
        ((CalendarTableModel)calTable.getModel()).prevMonth();
        // Same order as the year buttons: turn first, then relabel.
        updateMonthLabel();
      }
    };

    return createHeaderButton( backAction, monthBack, calendarBundle.getString("header.month.previous.Tooltip") );
  }

  /**
   * This method will create the forward button for the Month header.  It's action
   * listener will turn the month forward.
   *
   * @return The JButton for going forward one month.
   */
  private JButton createMonthForwardButton() {
    Action forwardAction = new AbstractAction( "Forward" ) {
      public void actionPerformed( ActionEvent evt ) {
        ((CalendarTableModel)calTable.getModel()).nextMonth();
        updateMonthLabel();
      }
    };

    return createHeaderButton( forwardAction, monthForward, calendarBundle.getString("header.month.next.Tooltip") );
  }

  /**
   * This method just tightly packs the action and icon into a button.
   *
   * @param action The Action to assign to this button.
   * @param icon The Icon to use on the button.
   * @param tooltip The tooltip to show when someone hovers over the button.
   * @return The appropriately packed JButton.
   */
  private JButton createHeaderButton(Action action, Icon icon, String tooltip) {
    JButton button = new JButton( action );
    button.setIcon( icon );
    button.setToolTipText( tooltip );
    button.setFocusPainted( false );
    button.setRolloverEnabled( false );
    // Set after the Action is attached, because the JButton(Action) constructor copies the Action
    // name in as text.
    button.setText( "" );
    button.setBorderPainted( false );
    // A one-pixel margin on each side keeps the button close to the size of its icon.
    button.setMargin( new Insets( 1, 1, 1, 1 ) );
    return button;
  }

  /**
   * This method updates the 'monthLabel' with the current text for the Month
   * that this CalendarPanel is showing for the control.
   */
  private void updateMonthLabel() {
    // Formats the model's current time, so the label follows the model rather than the table.
    monthLabel.setText( dateHeaderFormatter.format(valueModel.getUnderlyingCalendar().getTime()) );
  }

  /**
   * This methods will set the TimeZone to use when displaying the Date in the header.
   *
   * @param timeZone The TimeZone to set this to.
   */
  public void setTimeZone(TimeZone timeZone) {
    // The label keeps its old text until the next month turn or date change.
    dateHeaderFormatter.setTimeZone(timeZone);
  }

  /**
   * This methods will set the format to use when displaying the Date in the header.
   * The TimeZone of the previous format is kept.
   * @param dateHeaderFormatString The format String to set the dateHeaderFormatter to.
   */
  public void setDateHeaderFormatString(String dateHeaderFormatString) {
    // The zone is carried over because a new SimpleDateFormat starts in the default time zone. The
    // label is not reformatted here.
    TimeZone timeZone = this.dateHeaderFormatter.getTimeZone();
    this.dateHeaderFormatter = new SimpleDateFormat( dateHeaderFormatString );
    this.dateHeaderFormatter.setTimeZone(timeZone);
  }

  /**
   * This method adds the mouse listener to the inner component.
   *
   * @param ml The mouse listener to add to the inner panel.
   */
  public void addMouseListenerToTable(MouseListener ml) {
    calTable.addMouseListener(ml);
  }

  /**
   * This method requests that the table of this CalendarPanel get the focus.
   * @see #addMouseListenerToTable(MouseListener)
   */
  public void requestFocusOnTable() {
    calTable.requestFocus();
  }

  /**
   * This just passes off the message through.
   */
  public void dateChanged() {
    // Called by valueModel on each date change, since the constructor registered this panel as a
    // listener.
    updateMonthLabel();
  }

  /** Used during the setup of the Form. */
  private ImageIcon monthBack;
  /** Used during the setup of the Form. */
  private ImageIcon yearBack;
  /** Used during the setup of the Form. */
  private ImageIcon monthForward;
  /** Used during the setup of the Form. */
  private ImageIcon yearForward;
  /** This is used to show the current month and year in the header. */
  private JLabel monthLabel;
  /** This is a reference to the model with the current day's info. */
  private CalendarValueModel valueModel;
  /** This is a reference to the CalendarTable containing the days of the model using this table. */
  private CalendarTable calTable;
  /** This is a reference to the TimePanel used to set the time. */
  private TimePanel timePanel;
  /** This is the format to use when showing the month and year in the header. */
  private DateFormat dateHeaderFormatter;
  /** True if this panel should use the time panel. */
  private boolean shouldUseTime;
}
