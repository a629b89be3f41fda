/*
 * Base for a spinner built from a text field, a vertical scroll bar and a list of SpinnerListener
 * callbacks. Subclasses call buildPanel from their constructor once their own fields are set.
 * buildPanel creates the field, then the bar sized from the field's height, then sets the initial
 * value without notifying. The bar's value is stored inverted, so increment lowers it. Each bar
 * change goes to changeValue, which subclasses use to update the text and, per the notify flag,
 * the listeners.
 */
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

public abstract class Spinner extends JPanel implements AdjustmentListener {

	protected JTextField textField;
	protected JScrollBar scrollBar;

	protected int minValue;
	protected int maxValue;

	protected LinkedList spinnerListeners;

	/**
	 * When false, changeValue skips listener notification; subclasses set it around setValue.
	 */
	protected boolean notify = true;

	/**
	 *
	 * @param value int
	 * @param minValue int
	 * @param maxValue int
	 */
	public Spinner(int value, int minValue, int maxValue){
		// An initial value outside minValue..maxValue is rejected.
		if(value < minValue || value > maxValue){
			throw new IllegalArgumentException("Initial value cannot be less than minValue or greater than maxValue");
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
		spinnerListeners = new LinkedList();
	}

	protected abstract void createTextField(int value);

	public abstract void setValue(int newValue, boolean notify);

	protected abstract void changeValue(int newValue);

	public abstract int getValue();

	protected void buildPanel(int value){
		createTextField(value);
		createScrollBar(value);
		setValue(value, false);
		FlowLayout flow = new FlowLayout(FlowLayout.CENTER, 0, 0);
		setLayout(flow);
		add(textField);
		add(scrollBar);
	}

	protected void createScrollBar(int value){
		// The range minValue-1..maxValue+1 with zero extent leaves one extra step past each end,
		// which changeValue turns into wrap-around; e.g. value 10 in 0..60 starts the bar at 50.
		int initialValue = maxValue - value + minValue;
		scrollBar = new JScrollBar(JScrollBar.VERTICAL, initialValue, 0, minValue - 1, maxValue + 1);
		scrollBar.setPreferredSize(new Dimension(scrollBar.getPreferredSize().width, textField.getPreferredSize().height - 1));
		scrollBar.addAdjustmentListener(this);
		// Not focusable, so keyboard focus stays in the text field.
		scrollBar.setFocusable(false);
	}

	/**
	 *
	 * @param spinnerListener SpinnerListener
	 */
	public void addSpinnerListener(SpinnerListener spinnerListener){
		spinnerListeners.add(spinnerListener);
	}

	/**
	 * @param spinnerListener SpinnerListener
	 */
	public void removeSpinnerListener(SpinnerListener spinnerListener){
		spinnerListeners.remove(spinnerListener);
	}

	protected void notifyListeners(){
		for(Iterator i = spinnerListeners.iterator(); i.hasNext(); ){
			SpinnerListener listener = (SpinnerListener)i.next();
			// Each listener gets the value parsed from the text field.
			listener.spinnerValueChanged(getValue());
		}
	}

	public void setToolTipText(String tip){
		textField.setToolTipText(tip);
		scrollBar.setToolTipText(tip);
	}

	/**
	 *
	 */
	protected void increment(){
		// A lower bar value means a higher shown value.
		scrollBar.setValue(scrollBar.getValue() - 1);
	}

	/**
	 *
	 */
	protected void decrement(){
		scrollBar.setValue(scrollBar.getValue() + 1);
	}

	/**
	 *
	 * @param e AdjustmentEvent
	 */
	public void adjustmentValueChanged(AdjustmentEvent e){
		// The raw, inverted bar value is passed on unchanged.
		int newValue = e.getValue();
		changeValue(newValue);
	}



}
