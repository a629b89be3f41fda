package net.talvomex.cpe.view;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * A modified version of <code>JPasswordField</code> that does not display the
 * password.
 */
public class PasswordField extends JPasswordField {
	// define a configurable password mask length (default is five stars)
	private static int PASSWORD_MASK_LENGTH = 5;

	// define the text that holds the actual password
	private String storedValue = "";

	/**
	 * Create the extended password field and set up the listener.
	 */
	public PasswordField() {
		super();
		createDocListener();
	}

	/**
	 * Keeps the stored password in step with the document.
	 */
	public void createDocListener() {
		getDocument().addDocumentListener(new PasswordDocListener());
	}

	/**
	 * @return A character array representing the password that was set.
	 */
	public char[] getPassword() {
		// Returns the stored value, not the document text, because after setText the document
		// holds only echo characters.
		return storedValue.toCharArray();
	}

	/**
	 * @see javax.swing.text.JTextComponent#setText(java.lang.String)
	 */
	public void setText(String incomingValue) {
		// Order matters. setViewableText changes the document, which fires the listener and
		// overwrites storedValue with the mask. setStoredText must run afterwards to put back the
		// real value.
		setViewableText(incomingValue);
		setStoredText(incomingValue);
	}

	/**
	 * Sets the text that will be displayed on the screen to a fixed number of echo characters.
	 * 
	 * @param newValue
	 */
	private void setViewableText(String newValue) {
		StringBuffer buffer = new StringBuffer();

		// Null or empty input clears the field. Any other value shows exactly PASSWORD_MASK_LENGTH
		// echo characters, for example five for "secret", so its length is not shown.
		if (newValue != null && newValue.length() > 0) {
			for (int i = 0; i < PASSWORD_MASK_LENGTH; i++) {
				buffer.append(getEchoChar());
			}
		}
		super.setText(buffer.toString());
	}

	/**
	 * Sets the actual password.
	 * 
	 * @param newValue
	 */
	private void setStoredText(String newValue) {
		// Null is stored as "", so getPassword never fails on null.
		storedValue = newValue == null ? "" : new String(newValue);
	}

	/**
	 * This class listens to the document listener and updates the stored value if something is changed on the UI.
	 */
	private class PasswordDocListener implements DocumentListener {
		public void insertUpdate(DocumentEvent event) {
			setTextFromDoc(event);
		}

		public void removeUpdate(DocumentEvent event) {
			setTextFromDoc(event);
		}

		public void changedUpdate(DocumentEvent event) {
			setTextFromDoc(event);
		}

		private void setTextFromDoc(DocumentEvent event) {
			try {
				// Each edit replaces storedValue with the whole document text, so what the user
				// types becomes the password.
				setStoredText(new String(event.getDocument().getText(0, event.getDocument().getLength())));
			} catch (BadLocationException e) {
			}
		}
	}
}
