/*
 * Integer spinner pairing a text field, limited by a BoundedIntegerDocument, with Spinner's
 * vertical scroll bar. The bar runs inverted relative to the value (bar = maxValue - value +
 * minValue) so its up arrow raises the number. Every change, whether from the arrows, the Up/Down
 * keys or typing, goes through the bar and returns in changeValue, which writes the text and
 * notifies listeners. Stepping past either end wraps around.
 */
package net.talvomex.gui.calendar;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.talvomex.util.BoundedIntegerDocument;

public class IntegerSpinner extends Spinner{

  /**
   * Requested field width in columns; 1 unless given.
   */
  private int digits = 1;

  /**
   *
   * @param value int
   * @param minValue int
   * @param maxValue int
   */
  public IntegerSpinner(int value, int minValue, int maxValue){
    super(value, minValue, maxValue);
    buildPanel(value);
  }

  /**
   *
   * @param value int
   * @param minValue int
   * @param maxValue int
   * @param digits int
   */
  public IntegerSpinner(int value, int minValue, int maxValue, int digits){
    super(value, minValue, maxValue);
    // Must be set before buildPanel, which creates the text field from it.
    this.digits = digits;
    buildPanel(value);
  }

  protected void createTextField(int value){
    final BoundedIntegerDocument document =
        new BoundedIntegerDocument(minValue, maxValue, digits);
    // The field width is the larger of digits and the length of maxValue plus one; e.g. maxValue
    // 60 with 2 digits gives 3 columns.
    if(digits > String.valueOf(maxValue).length() + 1){
      textField = new JTextField(document, new Integer(value).toString(), digits);
    } else {
      textField = new JTextField(document,
          new Integer(value).toString(), String.valueOf(maxValue).length() + 1);
    }
    textField.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e){
        if(e.getKeyCode() == KeyEvent.VK_DOWN){
          decrement();
        } else if (e.getKeyCode() == KeyEvent.VK_UP){
          increment();
        }
      }
      public void keyReleased(KeyEvent e){
        // Only text the document accepts is pushed to the scroll bar, so partial input does not
        // move the value.
        if (document.isValid(textField.getText())) {
          setValue(new Integer(textField.getText()).intValue(), true);
        }
      }
    });
    textField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e){
        // An empty field on focus loss falls back to minValue.
        if(textField.getText().length() == 0){
          setValue(minValue, true);
          textField.setText(new Integer(minValue).toString());
        }
      }
    });
  }

  /**
   *
   * @return int
   */
  public int getValue() {
    // Parses the field text, so an empty field throws NumberFormatException.
    return new Integer(textField.getText()).intValue();
  }

  /**
   *
   * @param newValue int
   * @param notify boolean
   */
  public void setValue(int newValue, boolean notify) {
    // changeValue reads this flag when the bar calls it synchronously from setValue, and the flag
    // is reset to true afterwards. If the bar already holds that value, no adjustment event fires
    // and the text is left as is.
    this.notify = notify;
    newValue = maxValue - newValue + minValue;
    scrollBar.setValue(newValue);

    this.notify = true;
  }

  protected void changeValue(int newValue){
    // Bar values one step outside minValue..maxValue mean an end was passed. A bar value below
    // minValue (a shown value above maxValue) wraps to a shown minValue, and one above maxValue
    // wraps to a shown maxValue. Resetting the bar fires another adjustment that reruns this
    // method with an in-range value. E.g. in 0..60, Up at 60 moves the bar to -1; the bar is then
    // set to 60 and the field shows 0.
    if(newValue < minValue){
      newValue = maxValue;
      scrollBar.setValue(maxValue);
      return;
    } else if (newValue > maxValue){
      newValue = minValue;
      scrollBar.setValue(minValue);
      return;
    }
    newValue = maxValue - newValue + minValue;
    textField.setText(new Integer(newValue).toString());
    if(notify){
      notifyListeners();
    }
  }
  
  /**
   * Demo: a 0..60 spinner that prints each value change.
   */
  static public void main(String[] args){


    try {
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JPanel panel = new JPanel();
    IntegerSpinner spinner = new IntegerSpinner(0, 0, 60, 2);
    spinner.addSpinnerListener(new SpinnerListener(){
      public void spinnerValueChanged(int newValue) {
        System.out.println("IntegerSpinner.spinnerValueChanged " + newValue);
      }
    });
    panel.add(spinner);

    frame.getContentPane().add(panel);
    frame.pack();
    frame.setVisible(true);
  }


}
