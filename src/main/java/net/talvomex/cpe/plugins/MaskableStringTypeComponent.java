/*
 * String editor that uses a password field and adds a button to show or hide the text. The inner
 * action flips the shared state field between the mask character and the clear character, then
 * applies it to the field as the echo character. It also renames the button to the bundle label
 * for the next action. createTextField swaps in the JPasswordField that the action casts
 * entryField to.
 */
package net.talvomex.cpe.plugins;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

public class MaskableStringTypeComponent extends
		SingleLineStringTypeComponent {

	protected static final ResourceBundle resources = ResourceBundle
			.getBundle("net.talvomex.cpe.plugins.MaskableString");

	/* masked and clear vars */
	private static final char MASKED = '*';
	private static final String MASKED_STATE_BTN_NAME = resources
			.getString("label.showKey");
	/**
	 * An echo character of zero makes JPasswordField show the text as typed.
	 */
	private static final char CLEAR = '\0';
	private static final String CLEAR_STATE_BTN_NAME = resources
			.getString("label.maskKey");

	/* the state variable holds the current state */
	private char state = MASKED;

	public MaskableStringTypeComponent(TypeInstance instance, int aMaxLength,
			ErrorTracker errorTracker) {
		super(instance, aMaxLength, errorTracker);

	}

	public MaskableStringTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		super(instance, errorTracker);

	}

	protected void createComponent() {

		super.createComponent();
		
		//now add a toggle button that shows or masks the text.
		getPanel().add(Box.createHorizontalGlue());

		// The action needs a reference to the button so it can change the button's label on each
		// toggle.
		MaskableStringAction action = new MaskableStringAction();
		JButton toggleButton = new JButton();
		action.setButton(toggleButton);
		toggleButton.setAction(action);
		getPanel().add(toggleButton);
	}

	protected void createTextField() {

		int displayLength = SwingUtils.getWidthInCharacters(this);

		// Must be a JPasswordField, because the toggle action casts entryField to one.
		entryField = new JPasswordField();

		SwingUtils.setTextFieldToMaxLength((JTextField) entryField, maxLength,
				displayLength);

		getPanel().add(entryField);
	}

	private class MaskableStringAction extends AbstractAction {

		private JButton button;

		public MaskableStringAction() {
			super(MASKED_STATE_BTN_NAME);
		}

		public void setButton(JButton aButton) {
			this.button = aButton;
		}

		public void actionPerformed(ActionEvent e) {
			String name;
			// In the masked state, a press reveals the text and relabels the button as mask; a
			// second press restores the '*' echo and the show label.
			if (state == MASKED) {
				state = CLEAR;
				name = CLEAR_STATE_BTN_NAME;
			} else {
				state = MASKED;
				name = MASKED_STATE_BTN_NAME;
			}
			
			((JPasswordField) entryField).setEchoChar(state);
			button.setText(name);
		}
	}
}
