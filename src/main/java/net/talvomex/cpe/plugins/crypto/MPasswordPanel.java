/*
 * Lays out a password field and a confirmation field for an MPasswordTypeComponent and returns
 * their contents as strings. Both fields are added as focus listeners to the component's
 * validation listener when they are built. dispose removes them again, so it should be called
 * before the panel is dropped.
 */
package net.talvomex.cpe.plugins.crypto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.typecomponent.ValidationListenerFocusImpl;

/**
 * This is a convenience class that handles the layout of
 * components for the password and confirm password.
 */
public class MPasswordPanel extends JPanel
{
	/**
	 * The component must already supply its validation listener, and that listener must be a
	 * ValidationListenerFocusImpl, or the casts in createPasswordPanel fail.
	 */
	public MPasswordPanel(MPasswordTypeComponent aPasswordTypeComponent)
	{
		super(new BorderLayout(5, 5));
		passwordTypeComponent = aPasswordTypeComponent;

		// The mismatch message starts hidden, above the fields.
		errorMessage = new JLabel(I18n.get("GUI", "UI.Password.dialog.error.match"));
		errorMessage.setForeground(Color.RED);
		errorMessage.setVisible(false);

		add(errorMessage, BorderLayout.NORTH);
		add(createPasswordPanel(), BorderLayout.CENTER);
	}

    /**
     * Creates both fields, so getPassword1, getPassword2, clearPasswords and dispose rely on the
     * constructor having run it. Each row holds a label, a field and horizontal glue in the third
     * column.
     */
    private Component createPasswordPanel()
	{
		// 3 columns, 2 rows, gap rows of 5 pixels, gap columns of 5 pixels.
		JPanel pwdPanel = new JPanel(new GridLayout(2,3, 5, 5));

		pwdField = new JPasswordField();
		confirmPwdField = new JPasswordField();

		pwdField.addFocusListener((ValidationListenerFocusImpl) passwordTypeComponent.getValidationListener());
		confirmPwdField.addFocusListener((ValidationListenerFocusImpl) passwordTypeComponent.getValidationListener());

		pwdPanel.add(new JLabel(I18n.get("GUI", "UI.Password.dialog.pwdLabel")));
		pwdPanel.add(pwdField);
		pwdPanel.add(Box.createHorizontalGlue());

		pwdPanel.add(new JLabel(I18n.get("GUI", "UI.Password.dialog.confirmPwdLabel")));
		pwdPanel.add(confirmPwdField);
		pwdPanel.add(Box.createHorizontalGlue());

		return pwdPanel;
	}

	public String getPassword1()
	{
		// getPassword returns a char array, and a new String is built from it. An empty field
		// gives "".
		return new String(pwdField.getPassword());
	}

	public String getPassword2()
	{
		return new String(confirmPwdField.getPassword());
	}

	public void clearPasswords()
	{
		pwdField.setText("");
		confirmPwdField.setText("");
	}

	public class PasswordException extends Exception
	{
	}

	public void dispose()
	{
		// Removes the same listener object that was added, fetched again from the component.
		pwdField.removeFocusListener((ValidationListenerFocusImpl) passwordTypeComponent.getValidationListener());
		confirmPwdField.removeFocusListener((ValidationListenerFocusImpl) passwordTypeComponent.getValidationListener());
	}

	protected JPasswordField pwdField;
	protected JPasswordField confirmPwdField;

	private JLabel errorMessage;
	public static final int MAX_LENGTH = 256;
	private MPasswordTypeComponent passwordTypeComponent;
}
