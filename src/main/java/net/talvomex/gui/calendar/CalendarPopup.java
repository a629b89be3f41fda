package net.talvomex.gui.calendar;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.util.JarOnlyResourceLoader;
import net.talvomex.util.StringUtil;

public class CalendarPopup extends JTextField implements CalendarListener,FocusListener {

    private JPopupMenu popup;
    private CalendarPanel calendarPanel;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormatNoTimeZone;
    protected CalendarValueModel valueModel;
    private JButton button;
    private boolean allowNulls;
    private Set calendarPopupListeners;

    public CalendarPopup(Calendar calendar) {
        this(calendar,getDefaultDateFormat(),false,null,null,Locale.getDefault());
    }

    public CalendarPopup(Calendar calendar, Calendar minCalendar, Calendar maxCalendar) {
        this(calendar,getDefaultDateFormat(),false,minCalendar,maxCalendar,Locale.getDefault());
    }

    public CalendarPopup(Calendar calendar, String datePattern) {
        this(calendar,datePattern,false,null,null,Locale.getDefault());
    }

    public CalendarPopup(Calendar calendar, String datePattern, Calendar minCalendar, Calendar maxCalendar) {
        this(calendar,datePattern,false,minCalendar,maxCalendar,Locale.getDefault());
    }

    public CalendarPopup(Calendar calendar, String datePattern, boolean allowNulls) {
        this(calendar,datePattern,allowNulls,null,null,Locale.getDefault());
    }

    public CalendarPopup(Calendar calendar, String datePattern, boolean allowNulls,
                         Calendar minCalendar, Calendar maxCalendar) {
        this(calendar,datePattern,allowNulls,minCalendar,maxCalendar,Locale.getDefault());
    }


    public CalendarPopup(Calendar calendar, String datePattern, boolean allowNulls,
                         Calendar minCalendar, Calendar maxCalendar, Locale locale) {
         this(calendar,datePattern,allowNulls,minCalendar,maxCalendar,locale,true);
    }

    /**
     * Constructs a calendar popup with a calendar
     *
     * @param calendar can be set to null if desired. If set to null the first and last calendar fields
     * will be the min and max calendars, respectively.  The current calendar field (today) will be null.
     *
     * @param datePattern the date patter to display the date.
     * @param allowNulls whether nulls should be allowed in the text field.  If true a user can enter
     * an empty string which will mean the date is null and the underlying calendar in the value model
     * will be set to null.
     * @param minCalendar the minimum reachable calendar
     * @param maxCalendar the maximum reachable calendar
     * @param locale the locale the calendar should use
     * @param shouldUseTime whether the calendar panel should have a time panel for entry.
     */
    public CalendarPopup(Calendar calendar, String datePattern, boolean allowNulls,
                         Calendar minCalendar, Calendar maxCalendar, Locale locale,
                         boolean shouldUseTime) {
        // A pattern lacking y, M or d is quietly replaced by the bundle default. For example,
        // "'1''z' yyyy-dd hh:mm" has no M, so the default is used.
        if (! validateDatePattern(datePattern)) {
            datePattern = getDefaultDateFormat();
        }
        setColumns(getTextFieldWidth(datePattern));
        this.allowNulls = allowNulls;
        // A set, so adding a listener twice registers it once, and notification order is
        // unspecified.
        calendarPopupListeners = new HashSet();
        dateFormat = new SimpleDateFormat(datePattern.trim());
        dateFormat.setLenient(true);
        dateFormatNoTimeZone = createDateFormatWithoutTimeZone(datePattern.trim());
        // Round-trips the calendar through the zone-less format, so fields the pattern cannot show
        // are reset in the passed calendar itself. For example, with "yyyy-MM-dd" a calendar at
        // 14:30 comes back as midnight of the same day. If the parse fails, the calendar is kept
        // unchanged.
        calendar = synchronizeWithPattern(calendar);
        valueModel = new CalendarValueModel(calendar,minCalendar,maxCalendar);
        calendarPanel = new CalendarPanel(valueModel,datePattern,locale,shouldUseTime);
        setText();
        setLayout (new BorderLayout ());
        setMargin(new Insets(0,2,0,0));
        addKeyListener
            (new KeyAdapter () {
                public void keyPressed (KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                        showPopup ();
                    }
                }
                public void keyTyped (KeyEvent e) {
                    // Enter commits the typed text. On a parse failure the field beeps and
                    // redisplays the model value.
                    if (e.getKeyChar() == '\n') {
                        try {
                            updateValueModel();
                        }
                        catch(ParseException exc) {
                            Toolkit.getDefaultToolkit().beep();
                            setText();
                        }
                    }
                }
            });
        calendarPanel.addMouseListenerToTable
            (new MouseAdapter () {
                public void mousePressed (MouseEvent e) {
                    super.mouseClicked(e);
                    // A single click in the day table closes the popup once the panel has handled
                    // the selection.
                    if (e.getClickCount() == 1) {
                        hidePopup ();
                    }
                }
            });
        valueModel.addCalendarListener(this);
        // The class object is loaded once and cached in the static field. Later calls reuse it.
        button = new JButton (new ImageIcon(calendarPopupClass == null ?
                (calendarPopupClass = loadClass("net.talvomex.gui.calendar.CalendarPopup")).getResource("downarrow.gif") :
                calendarPopupClass.getResource("downarrow.gif")));
        // Pressing the button leaves focus in the text field, so focusLost does not commit the
        // text on that press.
        button.setFocusable (false);
        button.setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
        // Fixes the button width at 16 pixels and keeps its preferred height.
        button.setPreferredSize(new Dimension(16,button.getPreferredSize().height));
        button.addMouseListener
            (new MouseAdapter () {
                public void mousePressed (MouseEvent e) {
                    if (button.isEnabled()) {                 
                        // A non-null popup is treated as open, so the button toggles it. A popup
                        // closed by this very press, which lands outside it, is still set here, so
                        // the press finishes closing it instead of opening it again.
                        if (popup != null) {
                            hidePopup ();
                        }
                        else {
                            showPopup ();
                        }                    
                    }
                }
            });
        add (button, BorderLayout.EAST);
        addFocusListener(this);
    }

    /**
     * Validates that the date pattern contains year, month and day.
     *
     * @param datePattern the date pattern
     * @return whether the datePattern is valid.
     */
    private boolean validateDatePattern(String datePattern) {
        datePattern = StringUtil.removeSingleQuotes(datePattern);
        if ( datePattern.indexOf('y') != -1 &&
             datePattern.indexOf('M') != -1 &&
             datePattern.indexOf('d') != -1) {
            return true;
        }
        return false;
    }

    /**
     * Synchronizes the calendar with the pattern by making
     * sure that the calendar is correctly represented by the pattern.
     *
     * @param calendar some calendar.
     * @return the synchronized calendar.
     */
    private Calendar synchronizeWithPattern(Calendar calendar) {
        if (calendar != null) {
            try {
                String dateString = dateFormatNoTimeZone.format(calendar.getTime());
                Date date = dateFormatNoTimeZone.parse(dateString);
                calendar.setTime(date);
            }
            catch (ParseException e) {
                //invalid date disregard.
            }
        }
        return calendar;
    }

    /**
     * Sets the minimum calendar.
     *
     * @param calendar the minimum calendar.  Set to null for no min.
     */
    public void setMinCalendar(Calendar calendar) {
        valueModel.setMinCalendar(calendar);
    }

    /**
     * Sets the maximum calendar.
     *
     * @param calendar the maximum calendar.  Set to null for no max.
     */
    public void setMaxCalendar(Calendar calendar) {
        valueModel.setMaxCalendar(calendar);
    }

    /**
     * Whether selecting the previous month arrow should navigate to
     * a valid date with the day adjusted to be within range but
     * with the time staying the same.  Note that if the time falls
     * outside of the min or max time then the navigatable previous
     * date will be the min or max date, respectively.
     *
     * @param selectValidDateOnPrevMonthNav whether selecting a valid date
     */
    public void setSelectValidDateOnPrevMonthNav(boolean selectValidDateOnPrevMonthNav) {
        valueModel.setSelectValidDateOnPrevMonthNav(selectValidDateOnPrevMonthNav);
    }

    /**
     * Evaluates a good size for the textfield so that all text can be displayed.
     * <p>
     * The current date is formatted with the pattern and its pixel width is
     * converted to columns of the width of 'm', plus some spare columns.
     *
     * @param datePattern the pattern used to format the date.
     * @return the estimated width in columns to display the date format.
     */
    private static int getTextFieldWidth(String datePattern) {
        JTextField temp = new JTextField();
        FontMetrics metrics = temp.getFontMetrics(temp.getFont());
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(datePattern);
        String date = sdf.format(new Date(System.currentTimeMillis()));

        //width of the formatted date and of one column.
		int pixelWidth = metrics.stringWidth(date);
		int columnWidth = metrics.charWidth('m');

        // Pixel width of today's date in 'm'-width columns, truncated, plus 4 spare columns. For
        // example, 150 px at 10 px per column gives 15 + 4 = 19. Patterns with month names
        // therefore vary in width with the current month.
        return (pixelWidth / columnWidth) + 4;

    }


    /**
     * Retrieves the default date format from the package resource.
     *
     *
     * @return the default date format.
     */
    public static String getDefaultDateFormat() {
        // The bundle name is the package name plus ".calendar", so "net.talvomex.gui.calendar.calendar"
        // is read through CalendarPopup's class.
        ResourceBundle calendarBundle = JarOnlyResourceLoader.getBundle(
            (calendarPanelClass == null ? calendarPanelClass = loadClass("net.talvomex.gui.calendar.CalendarPanel") : calendarPanelClass).getPackage().getName() + "." + "calendar",
            calendarPopupClass == null ? (calendarPopupClass = loadClass("net.talvomex.gui.calendar.CalendarPopup")) : calendarPopupClass);
        return calendarBundle.getString("calendar.defaultDateFormat");
    }


    /**
     * Sets the date format pattern after it is validated.
     *
     * @param dateFormatString
     * @throws Exception if the date format pattern is not validated.
     */
    public void setDateFormat(String dateFormatString) throws Exception {
        // The column count and the shown text are not recomputed here. The new pattern takes
        // effect at the next format or parse.
        if (validateDatePattern(dateFormatString)) {
            dateFormat.applyPattern(dateFormatString);
            dateFormatNoTimeZone = createDateFormatWithoutTimeZone(dateFormatString);
            calendarPanel.updateTimePanel(dateFormatString);
            return;
        }
        throw new Exception("The date format pattern '" + dateFormatString + "' must contain year (y), month(M) and day(d).");
    }


    public void setEnabled (boolean enabled) {
        super.setEnabled(enabled);
        // The button follows the field, so a disabled field cannot open the popup.
        button.setEnabled (enabled);
    }


    /**
     * Sets the calendar to populate the date field.  The calendar
     * should not have the day be outside of the month it is representing.
     * <p>
     * If it is a lenient calendar with the day outside the month, then the calendar
     * will be adjusted to show the actual date it represents.  If it is a non-lenient
     * calendar, then it will be ignored if it does not represent a real day.
     *
     * @param calendar the calendar.
     * @return whether the calendar was valid and set.
     */
    public boolean setCalendar(Calendar calendar) {
        return valueModel.setCalendar(calendar);
    }

    /**
     * Get the calendar value for the date field
     *
     * @return the calendar
     */
    public Calendar getValue() {
        return  valueModel.getValue();
    }

    /**
     * Adds a calendar listener.
     * @param listener
     */
    public void addCalendarListener(CalendarListener listener) {
        valueModel.addCalendarListener(listener);
    }

    /**
     * Removes a calendar listener.
     * @param listener
     */
    public void removeCalendarListener(CalendarListener listener) {
        valueModel.removeCalendarListener(listener);
    }

    private String getTrimmedText() {
        return getText().trim();
    }

    /**
     * Sets the time zone for this calendar.
     *
     * @param timeZone
     */
    public void setTimeZone(TimeZone timeZone) {
        // All four are updated together. parseDate compares this format's zone with the JVM
        // default, so the formats, panel and model must agree.
        dateFormat.setTimeZone(timeZone);
        dateFormatNoTimeZone.setTimeZone(timeZone);
        calendarPanel.setTimeZone(timeZone);
        valueModel.setTimeZone(timeZone);
    }

    /**
     * @return true if the popup is visible
     */
    public boolean isPopupVisible() {
        // Null means no popup has been shown since the last hide.
        if (popup == null) {
            return false;
        }
        return popup.isVisible();
    }

    /**
     * Listeners hear "hidden" only if a popup existed. Nulling the field is what makes the next
     * button press open the popup again. Focus returns to the text field either way.
     */
    private void hidePopup () {
        if (popup != null) {
            popup.setVisible (false);
            fireCalendarPopupChanged(false);
            popup = null;
        }
        requestFocus ();
    }


    private void showPopup () {
        JPanel popupPanel = new JPanel();
        popupPanel.add(calendarPanel);
        popup = new JPopupMenu();
        popup.setBorder(new ShadowBorder());
        popup.add (popupPanel);



        // Captured when the popup opens, so Escape restores the value from before browsing in the
        // panel.
        final Calendar escapeCalendar = valueModel.getValue();
        Action escapeKeyboardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                valueModel.setCalendar(escapeCalendar);
                hidePopup();
            }
        };
        popup.registerKeyboardAction
                (escapeKeyboardAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        Action enterKeyboardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        };
        popup.registerKeyboardAction
                (enterKeyboardAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


        // A popup closed by a click elsewhere is forgotten once that click is handled, so
        // listeners hear "hidden" and the next button press opens it again.
        final JPopupMenu shownPopup = popup;
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (popup == shownPopup && !shownPopup.isVisible()) {
                            fireCalendarPopupChanged(false);
                            popup = null;
                        }
                    }
                });
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        popup.show (this, 0, getSize ().height);
        calendarPanel.requestFocusOnTable();
        fireCalendarPopupChanged(true);
    }



    public void dateChanged() {
        setText();
    }

    public void focusGained(FocusEvent focusEvent) {
        //do nothing.
    }

    /**
     * Leaving the field commits the text the same way Enter does.
     */
    public void focusLost(FocusEvent focusEvent) {
        try {
            updateValueModel();
        } catch (ParseException e) {
            Toolkit.getDefaultToolkit().beep();
            setText();
        }
    }

    /**
     * Updates the value model from the text field.
     *
     * @return whether the validation succeeded.
     */

    public boolean validateText() {
        try {
            return updateValueModel();
        } catch (ParseException pe) {
            return false;
        }
    }

    /**
     * Blank text clears the value only when nulls are allowed; otherwise blank text goes to the
     * parser. A value the model rejects beeps and returns false. A parse failure is not caught
     * here.
     */
    private boolean updateValueModel() throws ParseException {
        boolean updateSucceeded = true;
        if (allowNulls && getTrimmedText().equals("")) {
            updateSucceeded = valueModel.setTime (null);
        }
        else {
            updateSucceeded = valueModel.setTime (parseDate(getTrimmedText()));
        }
        if (!updateSucceeded) {
            Toolkit.getDefaultToolkit().beep();
        }
        return updateSucceeded;
    }

    private Date parseDate (String dateString) throws ParseException {
        Date date;
        TimeZone tzIn;
        // When the format's zone is the JVM default, the text is first read ignoring any zone
        // name. It is read again with the zone-aware format only when it names a zone whose rules
        // differ from the underlying calendar's zone. For any other zone, the full format is used
        // directly.
        if ( dateFormat.getTimeZone().equals(TimeZone.getDefault())) {
            date = dateFormatNoTimeZone.parse(dateString);
            //reparse with the zone-aware format when the text names a zone with other rules.
            if (!dateFormat.equals(dateFormatNoTimeZone)) {
                tzIn = getTimeZone(dateString);
                // Cloned so that setting the parsed time does not change the model's calendar.
                Calendar calendar = (Calendar) valueModel.getUnderlyingCalendar().clone();
                calendar.setTime(date);
                TimeZone tzSet = calendar.getTimeZone();
                if (!tzSet.hasSameRules(tzIn)) {
                    date = dateFormat.parse(dateString);
                }
            }
        }
        else {
            date = dateFormat.parse(dateString);
        }
        return date;
    }






    private TimeZone getTimeZone (String dateString) {
        String lowercase = dateString.toLowerCase();
        // The first zone table row with any name (including the ID in column 0) found anywhere in
        // the text, case-insensitively, wins. The ID in column 0 of that row is returned. The
        // default zone is returned when nothing matches.
        String [][] zones = dateFormat.getDateFormatSymbols().getZoneStrings();
        for (int i = 0; i < zones.length; i++) {
            for (int j = 0; j < zones[i].length; j++) {
                int index = lowercase.lastIndexOf((zones[i][j]).toLowerCase());
                if (index >= 0) {
                    return TimeZone.getTimeZone(zones[i][0]);
                }
            }
        }
        return TimeZone.getDefault();
    }

    /**
     * Creates a lenient date format from the pattern with the unquoted
     * time zone letters removed.
     *
     * @param formatPattern
     * @return a date format without the timezone
     */
    private SimpleDateFormat createDateFormatWithoutTimeZone(String formatPattern) {


        StringBuffer newFormatBuffer = new StringBuffer();
        boolean isQuoted = false;
        // Each apostrophe is appended and flips the quoted state, and z/Z is dropped only outside
        // quotes. For example, "yyyy-MM-dd HH:mm zzz" becomes "yyyy-MM-dd HH:mm", while in "'1''z'
        // yyyy-dd hh:mm" the z sits inside quotes and is kept.
        for (int i = 0; i < formatPattern.length(); i++) {
            char c = formatPattern.charAt(i);
            if (isQuoted || Character.toLowerCase(c) != 'z') {
                newFormatBuffer.append(c);
            }
            if (c == '\'' ) {
                isQuoted = !isQuoted;
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(newFormatBuffer.toString().trim());
        dateFormat.setLenient(true);
        return dateFormat;
    }



    /**
     * A non-null value goes through setText(String), so the formatted text is parsed back into the
     * model. The model then holds only what the pattern represents.
     */
    private void setText() {
        int caretPosition = getCaretPosition();
        Calendar calendar = valueModel.getValue();
        if (calendar == null) {
            super.setText("");
        }
        else {
            Date date = calendar.getTime();
            // The format now uses the value's calendar, including its zone. Leniency is set again
            // because it belongs to the calendar just installed.
            dateFormat.setCalendar(calendar);
            dateFormat.setLenient(true);
            setText(dateFormat.format(date));
        }
        // The caret is kept where it was, clamped to the new text length, since shorter text would
        // make the old position invalid.
        setCaretPosition(Math.min(caretPosition, getText().length()));
    }


    /**
     * Sets the text and updates the value model from it.
     *
     * @param value the text to set.
     */
    public void setText(String value) {
        super.setText(value);
        boolean updateSucceeded = true;
        if (allowNulls && getTrimmedText().equals("")) {
            updateSucceeded = valueModel.setTime (null);
        }
        else {
            try {
                updateSucceeded = valueModel.setTime (parseDate(getTrimmedText()));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Date/time '" + getTrimmedText()
                    + "' does not follow specified pattern '" + dateFormat.toPattern()
                    + "' or is not supported by the " + Locale.getDefault() + " locale");

            }
        }
        if (!updateSucceeded) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public void addCalendarPopupListener(CalendarPopupListener calendarPopupListener) {
        calendarPopupListeners.add(calendarPopupListener);
    }

    private void fireCalendarPopupChanged(boolean isShown) {
        for (Iterator iterator = calendarPopupListeners.iterator(); iterator.hasNext();) {
            CalendarPopupListener calendarPopupListener =
                (CalendarPopupListener) iterator.next();
            calendarPopupListener.popupChanged(isShown);
        }
    }

    public static void main (String args []) {

        try {
            UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName ());
        }
        catch (Exception e) {
            e.printStackTrace ();
        }

        JFrame frame = new JFrame ();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new JPanel ();

        Calendar cal = new GregorianCalendar();

        // Allows a blank field, which stands for a null value.
        final CalendarPopup popup1 = new CalendarPopup (cal,"yyyy-MM-dd kk:mm:ss a zzz",true);

        panel.add (popup1);
        panel.add (new JCheckBox( new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (((JCheckBox) e.getSource()).isSelected()) {
                    popup1.setTimeZone(TimeZone.getTimeZone("GMT"));
                }
                else {
                    popup1.setTimeZone(Calendar.getInstance().getTimeZone());
                }
                    }
        }));
        panel.add (new CalendarPopup (new GregorianCalendar(), "'1-24' yyyy-MM-dd kk:mm:s a zzz "));
        panel.add (new CalendarPopup (new GregorianCalendar(), "'0-11' yyyy-MM-dd KK:mm:sssss a zzz "));
        panel.add (new CalendarPopup (new GregorianCalendar(), "'0-23' yyyy-MM-dd HH:mm:ss a zzz",
            new GregorianCalendar(1990,Calendar.JANUARY,1),
            new GregorianCalendar(2010,Calendar.DECEMBER,31,23,59,58)));
               panel.add (new CalendarPopup (new GregorianCalendar(), "'1-12' yyyy-MM-dd hh:15:00 a zzz "));

            panel.add (new CalendarPopup (new GregorianCalendar(), "'1''z' yyyy-dd hh:mm "));

        panel.setPreferredSize (new Dimension (250, 200));

        frame.getContentPane().add (panel);
        frame.pack ();
        frame.setVisible (true);

    }

    static java.lang.Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException ex) {
            // A missing class surfaces as NoClassDefFoundError with the lookup failure as its
            // cause.
            throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
        }
    }
    static java.lang.Class calendarPopupClass;
    static java.lang.Class calendarPanelClass;
}
