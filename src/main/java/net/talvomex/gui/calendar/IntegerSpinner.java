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

/**
 * <P>
 * <code>IntegerSpinner</code> is an integer control with a scroll bar for
 * rolling through validly bounded values.
 * </P>
 * 
 */
public class IntegerSpinner extends Spinner
{
    /**
     * Minimum width of the text field in columns.
     */
    private int digits = 1;

    /**
	 * Constructor for a Spinner
	 * 
	 * @param value
	 *            Initial value
	 * @param minValue
	 *            Minimum value
	 * @param maxValue
	 *            Maximum value
	 */
	public IntegerSpinner(int value, int minValue, int maxValue)
	{
		super(value, minValue, maxValue);

		buildPanel(value);
	}

    public IntegerSpinner(int value, int minValue, int maxValue, int digits)
    {
        super(value, minValue, maxValue);
        // Assigned before buildPanel because createTextField reads it.
        this.digits = digits;

        buildPanel(value);
    }

    /**
     * Create the text field.
     * @param value Value to put into the text field.
     */
    protected void createTextField(int value)
    {
        // create the text field
        final BoundedIntegerDocument document = new BoundedIntegerDocument(minValue, maxValue, digits);
        // The width is the larger of digits and one more than the length of maxValue. For example,
        // maxValue 60 with digits 2 gives 3 columns.
        if (digits > String.valueOf(maxValue).length() + 1) {
            textField =  new JTextField(document, new Integer(value).toString(), digits);
        } else {
            textField =  new JTextField(document, new Integer(value).toString(), String.valueOf(maxValue).length() + 1);
        }

        // add listener to respond to arrow-key scrolling, and to user typed text to change value
        textField.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    if (e.getKeyCode() == KeyEvent.VK_DOWN) { decrement(); }
                    else if (e.getKeyCode() == KeyEvent.VK_UP) { increment(); }
                }
                public void keyReleased(KeyEvent e)
                {
                    // Text the document rejects leaves the scroll bar and the value unchanged.
                    if (document.isValid(textField.getText()))
                        setValue(new Integer(textField.getText()), true);
                }
            });

        // add a focus listener that resets to the minimum value when focus is lost with no text in the field
        textField.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // An emptied field reverts to minValue and notifies listeners.
                if (textField.getText().length() == 0)
                {
                    textField.setText(new Integer(minValue).toString());
                    setValue(minValue, true);
                }
            }
        });
    }

    /**
	 * Return value of control
	 * 
	 * @return Value of control
	 */
	public int getValue()
	{
		// Requires the field to hold an integer. Any other text, including an empty field, makes
		// the parse throw NumberFormatException.
		return new Integer(textField.getText()).intValue();
	}

	/**
	 * Set value of control
	 * 
	 * @param newValue
	 *            New value of control
	 * @param notify
	 *            Notify any listeners of change?
	 */
	public void setValue(int newValue, boolean notify)
	{
		// changeValue reads this flag when it runs from the scroll bar's adjustment event. The
		// flag is restored to true afterwards.
		this.notify = notify;
		// Maps to the reversed scroll bar value; with 0..60, value 15 becomes scroll value 45.
		newValue = maxValue - newValue + minValue;
		scrollBar.setValue(newValue);
		this.notify = true;
	}

    /**
     * Apply a new scroll bar value, wrapping around at the bounds.
     * @param newValue New scroll bar value
     */
	protected void changeValue(int newValue)
	{
		// bounds check
		if (newValue < minValue)
		{
			// A scroll value below minValue means the control stepped past maxValue. It wraps to
			// minValue, e.g. with 0..60, stepping up from 60 gives 0.
			newValue = maxValue;
            scrollBar.setValue(maxValue);
            return;
		}
		else if (newValue > maxValue)
		{
			// A scroll value above maxValue means the control stepped past minValue. It wraps to
			// maxValue, e.g. with 0..60, stepping down from 0 gives 60.
			newValue = minValue;
            scrollBar.setValue(minValue);
            return;
		}

		// value isn't computed directly from scrollBar because this helps 
		// simulate the easy wrap around of a looping control
		newValue = maxValue - newValue + minValue;

		textField.setText(new Integer(newValue).toString());
		
		if (notify) notifyListeners();
	}


	/**
	 * main()
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager
				.getSystemLookAndFeelClassName());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel panel = new JPanel();

		IntegerSpinner spinner = new IntegerSpinner(0, 0, 60, 2);
        spinner.addSpinnerListener(new SpinnerListener()
            {
                public void spinnerValueChanged(int newValue) { System.out.println("IntegerSpinner.spinnerValueChanged " + newValue); }
            }
        );
		panel.add(spinner);

		frame.getContentPane().add(panel);
		frame.pack();
		frame.setVisible(true);
	}
}
