package net.talvomex.gui.calendar;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JTextField;

/**
 * This extends the Spinner Class to provide a way to edit AM and PM.
 */
public class AmPmSpinner extends Spinner {
  /**
   * This constructor takes a format so that the AM/PM strings of that
   * format are used, and the initial value.
   * 
   * @param format The format whose AM/PM strings are displayed.
   * 
   * @param value The initial value, Calendar.AM or Calendar.PM.
   */
  public AmPmSpinner(SimpleDateFormat format, int value) {
    // Calendar.AM and Calendar.PM are 0 and 1, so the spinner's range holds just two values.
    super(value, Calendar.AM, Calendar.PM);

    // Index 0 holds the AM string and index 1 the PM string, as getValue, setValue and changeValue
    // expect.
    this.amPmStrings = format.getDateFormatSymbols().getAmPmStrings();

    // Called after amPmStrings is assigned, since the methods that set the text read that array.
    buildPanel( value );
  }

  /**
   * This method creates the JTextField.
   * 
   * @param value The initial value; not used here.
   */
  protected void createTextField(int value) {
    // Three columns wide.
    textField = new JTextField(3);

    textField.addKeyListener( new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_DOWN) {
          decrement();
        } else if (ke.getKeyCode() == KeyEvent.VK_UP) {
          increment();
        }
      }
    });

    textField.addFocusListener( new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        // An empty field is reset to AM when focus leaves, and listeners are notified.
        if (textField.getText().length() == 0) {
          setValue(minValue, true);
        }
      }
    });
  }

  /**
   * This method reads the text of the field and translates it into either
   * Calendar.AM or Calendar.PM.
   * 
   * @return The value that the Spinner should set.
   */
  public int getValue() {
    // Any text other than the exact AM string, including empty or typed text, reads as PM.
    String text = textField.getText();

    if (text.equals(amPmStrings[0])) {
      return Calendar.AM;
    }

    return Calendar.PM;
  }

  /**
   * This method sets the value of this Spinner and then move the scrollBar
   * to the appropriate value.  If the given value is Calendar.AM, then the
   * text/scrollBar are changed to AM, else it's assumed to be PM.
   * 
   * @param value The value to set this Spinner to.
   * 
   * @param notify True if we should notify listeners, false otherwise.
   */
  public void setValue(int value, boolean notify) {
    // The flag lasts only for this call and is set back to true afterwards, so passing false
    // silences just these updates.
    this.notify = notify;
    if (value == Calendar.AM) {
      scrollBar.setValue(Calendar.AM);
      textField.setText(amPmStrings[0]);
    } else {
      scrollBar.setValue(Calendar.PM);
      textField.setText(amPmStrings[1]);
    }

    this.notify = true;
  }

  /**
   * This method changes the value of this Spinner to the given value,
   * wrapping around at either end, and notifies listeners if notification
   * is turned on.
   * 
   * @param value The value to set this Spinner to.
   */
  protected void changeValue(int value) {
    // Wraps around: stepping down from AM (0 to -1) gives PM, and stepping up from PM (1 to 2)
    // gives AM.
    if (value < minValue) {
      value = maxValue;
      scrollBar.setValue(maxValue);
      return;
    } else if (value > maxValue) {
      value = minValue;
      scrollBar.setValue(minValue);
      return;
    }

    if (value == Calendar.AM) {
      textField.setText(amPmStrings[0]);
    } else {
      textField.setText(amPmStrings[1]);
    }

    if (notify) {
      notifyListeners();
    }
  }

  /** This the Strings to use when displaying the AM/PM. */
  private String[] amPmStrings;
}
