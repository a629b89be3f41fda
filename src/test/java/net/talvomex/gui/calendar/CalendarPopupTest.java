/*
 * Shows a CalendarPopup in a frame of its own and opens its popup by pressing the popup's button.
 * Days are picked with synthetic mouse presses on the month table, and time is set through the
 * spinners. Each step checks that the value stays between the minimum and the maximum. monthTable
 * searches every window for the showing CalendarTable. The header buttons and the time panel are
 * reached three parents up from that table. Each UI step runs inside onEdt, and tearDown disposes
 * the frame.
 */
package net.talvomex.gui.calendar;

import static net.talvomex.gui.DialogRunner.find;
import static net.talvomex.gui.DialogRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

/**
 * The calendar popup as the editor's date fields use it: a day picked in the month table and a
 * time set with the spinners, both only within the minimum and maximum.
 */
public class CalendarPopupTest {

    private JFrame frame;
    private CalendarPopup popup;
    /**
     * The listener appends each shown flag in order, so the list records each open and close.
     */
    private final List popupEvents = new ArrayList();

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    private String text() {
        // The value is formatted with the same pattern the popup was built with, so text() can be
        // compared with getText().
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(popup.getValue().getTime());
    }

    private static void press(java.awt.Component c, int x, int y) {
        // dispatchEvent delivers the press and release to the component at once rather than
        // queuing them, so their effect is complete when press returns.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0L, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private CalendarTable monthTable() {
        // The table is looked for in every window, and only a showing one is returned.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            CalendarTable table = (CalendarTable) find(windows[i], CalendarTable.class, 0);
            if (table != null && table.isShowing())
                return table;
        }
        return null;
    }

    /** Shows the popup field in a frame of its own. */
    private void showInFrame() {
        frame = new JFrame("calendar");
        JPanel panel = new JPanel();
        panel.add(popup);
        frame.getContentPane().add(panel);
        frame.setSize(400, 400);
        frame.setVisible(true);
    }

    private void openPopup() {
        // The button is pressed only while the popup is hidden, so calling this on an open popup
        // does nothing.
        if (!popup.isPopupVisible())
            press(find(popup, JButton.class, 0), 2, 2);
    }

    /** The button of the month table's header with the tool tip. */
    private JButton headerButton(String toolTip) {
        // Three parents up from the month table is the container these tests search for header
        // buttons and the time panel.
        java.awt.Container panel = monthTable().getParent().getParent().getParent();
        // JButton indexes are tried upward until find returns null, and the first button whose
        // tool tip matches is returned.
        for (int i = 0; find(panel, JButton.class, i) != null; i++)
            if (toolTip.equals(((JButton) find(panel, JButton.class, i)).getToolTipText()))
                return (JButton) find(panel, JButton.class, i);
        return null;
    }

    /** Opens the popup with its button and clicks the day of the month shown. */
    private void pickDay(int day) {
        openPopup();
        CalendarTable table = monthTable();
        CalendarTableModel model = (CalendarTableModel) table.getModel();
        for (int row = 0; row < table.getRowCount(); row++)
            for (int col = 0; col < 7; col++)
                if (model.inCalendar(row, col) && ((Integer) table.getValueAt(row, col)).intValue() == day) {
                    Rectangle cell = table.getCellRect(row, col, false);
                    // The press goes to the middle of the cell's rectangle.
                    press(table, cell.x + cell.width / 2, cell.y + cell.height / 2);
                    return;
                }
    }

    @Test(timeout = 60000)
    public void picksADayAndATimeWithinTheMinimumAndMaximum() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The value is January 15 at 12:30, the minimum is January 10 at 08:00 and the
                // maximum is February 20 at 18:00.
                popup = new CalendarPopup(new GregorianCalendar(2020, Calendar.JANUARY, 15, 12, 30), "yyyy-MM-dd HH:mm",
                        new GregorianCalendar(2020, Calendar.JANUARY, 10, 8, 0),
                        new GregorianCalendar(2020, Calendar.FEBRUARY, 20, 18, 0));
                popup.addCalendarPopupListener(new CalendarPopupListener() {
                    public void popupChanged(boolean shown) {
                        popupEvents.add(Boolean.valueOf(shown));
                    }
                });
                showInFrame();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                // January 25 lies within the range, and picking a day keeps the time of 12:30.
                pickDay(25);
                assertEquals("2020-01-25 12:30", text());
                assertEquals("2020-01-25 12:30", popup.getText());
                // a click closes the popup
                assertFalse(popup.isPopupVisible());
                assertEquals("[true, false]", popupEvents.toString());
                // January 5 is before the January 10 minimum, so the value stays January 25.
                pickDay(5);
                assertEquals("before the minimum", "2020-01-25 12:30", text());
                // After going back to the 15th, Next month gives February 15 with the day and time
                // kept.
                pickDay(15);
                openPopup();
                headerButton("Next month").doClick();
                assertEquals("2020-02-15 12:30", text());
                // February 21 is past the maximum and is ignored. February 20 at 12:30 is before
                // 18:00, so it is accepted.
                pickDay(21);
                assertEquals("after the maximum", "2020-02-15 12:30", text());
                pickDay(20);
                assertEquals("2020-02-20 12:30", text());
            }
        });
        onEdt(new Runnable() {
            public void run() {
                openPopup();
                TimePanel time = (TimePanel) find(monthTable().getParent().getParent().getParent(), TimePanel.class, 0);
                IntegerSpinner hours = (IntegerSpinner) find(time, IntegerSpinner.class, 0);
                // 19:30 on February 20 is after the 18:00 maximum, so both the value and the
                // spinner stay at 12.
                hours.setValue(19, true);
                assertEquals("19:30 is after the maximum", "2020-02-20 12:30", text());
                assertEquals(12, hours.getValue());
                // 17:45 is before 18:00, so it is accepted. Spinner index 1 is the minutes, and
                // the popup stays open after spinner changes.
                hours.setValue(17, true);
                ((IntegerSpinner) find(time, IntegerSpinner.class, 1)).setValue(45, true);
                assertEquals("2020-02-20 17:45", text());
                assertEquals("2020-02-20 17:45", popup.getText());
                assertTrue(popup.isPopupVisible());
            }
        });
    }

    @Test(timeout = 60000)
    public void anEmptiedMinuteFieldAtItsMinimumShowsTheMinimumWhenLeft() throws Exception {
        final IntegerSpinner[] minutes = new IntegerSpinner[1];
        onEdt(new Runnable() {
            public void run() {
                // This constructor takes no minimum or maximum. At 12:00 the minutes spinner
                // starts at 0.
                popup = new CalendarPopup(new GregorianCalendar(2020, Calendar.JANUARY, 15, 12, 0), "yyyy-MM-dd HH:mm");
                showInFrame();
                openPopup();
                TimePanel time = (TimePanel) find(monthTable().getParent().getParent().getParent(), TimePanel.class, 0);
                // The minutes spinner, at 0, its minimum.
                minutes[0] = (IntegerSpinner) find(time, IntegerSpinner.class, 1);
                // A focus request is handled later, so the test thread polls for focus outside the
                // event thread.
                minutes[0].textField.requestFocusInWindow();
            }
        });
        while (!minutes[0].textField.isFocusOwner())
            Thread.sleep(20);
        onEdt(new Runnable() {
            public void run() {
                // Emptying the field and moving focus away makes the spinner handle leaving an
                // empty field.
                minutes[0].textField.setText("");
                minutes[0].textField.transferFocus();
            }
        });
        // The check waits until focus has actually left the field.
        while (minutes[0].textField.isFocusOwner())
            Thread.sleep(20);
        onEdt(new Runnable() {
            public void run() {
                // The emptied field shows "0" again, and both the spinner value and the popup text
                // stay at minute 0.
                assertEquals("0", minutes[0].textField.getText());
                assertEquals(0, minutes[0].getValue());
                assertEquals("2020-01-15 12:00", popup.getText());
            }
        });
    }
}
