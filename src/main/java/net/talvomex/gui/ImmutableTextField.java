package net.talvomex.gui;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * Text field that ignores key and mouse input.
 */
public class ImmutableTextField extends JTextField {
	/**
	 * Not focusable, so the field is skipped by Tab; text set from code still shows.
	 */
	public ImmutableTextField(String text) {
		super(text);
		setFocusable(false);
	}

	public ImmutableTextField(int col) {
		super(col);
		setFocusable(false);
	}

	/**
	 * Unlike the other constructors, this one leaves the field focusable.
	 */
	public ImmutableTextField(String text, int col) {
		super(text, col);
	}
	/* (non-Javadoc)
	 * @see javax.swing.JTextField#processKeyEvent(java.awt.event.KeyEvent)
	 */
	protected void processKeyEvent(KeyEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#processMouseEvent(java.awt.event.MouseEvent)
	 */
	protected void processMouseEvent(MouseEvent e) {
	}
}
