package net.talvomex.gui.calendar;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

/**
 * <P><code>Spinner</code> is an an abstract control with a scroll bar for
 * rolling through validly bounded values.</P>
 * 
 */
public abstract class Spinner extends JPanel
    implements AdjustmentListener
{
	/** The value field of the control. */
	protected JTextField textField;
	
	/** The scroll bar of the control. */
	protected JScrollBar scrollBar;
	
	/** The minimum value allowed. */
	protected int minValue;
	
	/** The maximum value allowed. */
	protected int maxValue;

	/** List of listeners. */	
	protected LinkedList spinnerListeners;
	
	/** Notify listeners? */
	protected boolean notify = true;
	
	/**
	 * Constructor for a Spinner
	 * 
	 * @param value Initial value
	 * @param minValue Minimum value
	 * @param maxValue Maximum value
	 */
	public Spinner(int value, int minValue, int maxValue)
	{
		super();

		// Bounds are inclusive. If minValue exceeds maxValue, every initial value is rejected.
		if ((value < minValue) || (value > maxValue))
			throw new IllegalArgumentException("Initial value cannot be less than minValue or greater than maxValue");
			
		this.minValue = minValue;
		this.maxValue = maxValue;
		// The panel is not built here. A subclass constructor must call buildPanel once its own
		// fields are set.
		spinnerListeners = new LinkedList();
	}

	/**
	 * Create the text field.
	 * @param value Initial value for the text field.
	 */
	protected abstract void createTextField(int value);

	/**
	 * Set value of control
	 * 
	 * @param newValue
	 *            New value of control
	 * @param notify
	 *            Notify any listeners of change?
	 */
	public abstract void setValue(int newValue, boolean notify);

	/**
	 * Apply a new scroll bar value to the control.
	 * 
	 * @param newValue
	 *            New scroll bar value
	 */
	protected abstract void changeValue(int newValue);

	/**
	 * Return value of control
	 * 
	 * @return Value of control
	 */
	public abstract int getValue();
	
	/**
	 * Handle the building of the panel.
	 * @param value Initial value to display.
	 */
	protected void buildPanel(int value)
	{
		// create the text field
		createTextField(value);

		// create the scroll bar
		createScrollBar(value);

		// initial values for text field and scroll bar
		setValue(value, false);

		// create the panel
		FlowLayout flow = new FlowLayout(FlowLayout.CENTER, 0, 0);
		// Zero gaps keep the text field and scroll bar flush.
		this.setLayout(flow);
		this.add(textField);
		this.add(scrollBar);
	}

    /** 
     * Create the scroll bar
     * @param value Initial value for the scroll bar.
     */
    protected void createScrollBar(int value)
	{
		// create the scroll bar
		// NOTE: the scrollBar's values are reversed, compared to the control's values
		int initialValue = maxValue - value + minValue;
		// The range runs one step past each bound with zero extent, so changeValue can see a step
		// off either end and wrap. Values are reversed because a vertical scroll bar's up arrow
		// lowers its value; reversed, the up arrow raises the control's value. The text field must
		// already exist, since its height sizes the bar.
		scrollBar = new JScrollBar(JScrollBar.VERTICAL, initialValue, 0,
			minValue - 1, maxValue + 1);
		// make the scroll bar slightly shorter than the text field
		scrollBar.setPreferredSize(new Dimension(scrollBar
			.getPreferredSize().width, textField.getPreferredSize().height
			- 1));
		scrollBar.addAdjustmentListener(this);
		// Not focusable, so keyboard focus, and with it the arrow-key handling, stays in the text
		// field.
		scrollBar.setFocusable(false);
	}
    
    /**
     * Add a SpinnerListener to the event list.
     * @param spinnerListener Listener to add.
     */    
    public void addSpinnerListener(SpinnerListener spinnerListener)
    {
    	// Duplicates are allowed: a listener added twice is called twice, and remove drops one
    	// occurrence.
    	spinnerListeners.add(spinnerListener);
    }
    
    /**
     * Remove the spinnerListener from the event list.
     * @param spinnerListener Listener to remove.
     */
    public void removeSpinnerListener(SpinnerListener spinnerListener)
    {
    	spinnerListeners.remove(spinnerListener);
    }
    
    /**
     * Notify the spinnerListeners that spinner's value is changed.
     */
    protected void notifyListeners()
    {
    	for (Iterator i = spinnerListeners.iterator(); i.hasNext();)
    	{
    		SpinnerListener listener = (SpinnerListener)i.next(); 
    		// Each listener gets the value parsed from the text field, not the scroll bar
    		// position.
    		listener.spinnerValueChanged(getValue());
    	}
    }
    
    public void setToolTipText(String tip)
    {
        // Only the child components get the tip, so this must be called after buildPanel has
        // created them.
        textField.setToolTipText(tip);
        scrollBar.setToolTipText(tip);
    }
    
    /**
     * Increment the value.
     */
    protected void increment()
    {
        // Increment lowers the scroll value because the scroll bar runs reversed.
        scrollBar.setValue(scrollBar.getValue() - 1);
    }
    
    /**
     * Decrement the value.
     */
    protected void decrement()
    {
        scrollBar.setValue(scrollBar.getValue() + 1);
    }
    
    /**
	 * @see java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.event.AdjustmentEvent)
	 *      Handle changes in the scrollBar
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		int newValue = e.getValue();
		// Every scroll bar change, from the arrows, the keys or setValue, goes through
		// changeValue.
		changeValue(newValue);
	}
}
