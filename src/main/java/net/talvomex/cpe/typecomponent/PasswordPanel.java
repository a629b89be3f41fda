/*
 * Panel with a password field and a confirmation field in a two-row grid, under a hidden red error
 * label. getPassword returns the typed text only when both fields match and, if validation was
 * requested, the text is at most 256 characters. Otherwise it shows the matching message in the
 * label and throws PasswordException.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.view.PasswordField;

public class PasswordPanel extends JPanel {

    private JLabel errorMessage;

    protected PasswordField pwdField;
    protected PasswordField confirmPwdField;

    /**
     * When true, getPassword also enforces MAX_LENGTH; matching is checked either way.
     */
    private boolean bValidate;

    public static final int MAX_LENGTH = 256;


    public PasswordPanel(boolean bValidate) {
        super(new BorderLayout(5,5));
        this.bValidate = bValidate;

        errorMessage = new JLabel(I18n.get("GUI", "UI.Password.dialog.error.match"));
        errorMessage.setForeground(Color.RED);
        errorMessage.setVisible(false);

        add (errorMessage, BorderLayout.NORTH);
        add (createPasswordPanel(), BorderLayout.CENTER);
    }

    private Component createPasswordPanel() {
        // Two rows of three cells each: label, field and trailing glue.
        JPanel pwdPanel = new JPanel(new GridLayout(2, 3, 5, 5));
        pwdField = new PasswordField();
        confirmPwdField = new PasswordField();

        pwdPanel.add(new JLabel(I18n.get("GUI", "UI.Password.dialog.pwdLabel")));
        pwdPanel.add(pwdField);
        pwdPanel.add(Box.createHorizontalGlue());
        pwdPanel.add(new JLabel(I18n.get("GUI", "UI.Password.dialog.confirmPwdLabel")));
        pwdPanel.add(confirmPwdField);
        pwdPanel.add(Box.createHorizontalGlue());


        return pwdPanel;
    }

    public String getPassword()  throws PasswordException {
        String pwd = new String(pwdField.getPassword());

        // Mismatch is checked before length, so a mismatched over-long entry reports the mismatch;
        // e.g. 300 matching characters fail only when bValidate is true.
        if (!pwd.equals(new String(confirmPwdField.getPassword()))) {
            errorMessage.setText(I18n.get("GUI", "UI.Password.dialog.error.match"));
            errorMessage.setVisible(true);
            throw new PasswordException();
        }  else if (bValidate && pwd.length() > MAX_LENGTH) {
            errorMessage.setText(I18n.get("GUI", "UI.Password.dialog.error.length"));
            errorMessage.setVisible(true);
            throw new PasswordException();
        }

        return pwd;
    }

    // clears the password and confirm password fields
    public void clearPasswords() {
        // Only the field contents are reset; the error label keeps its current text and
        // visibility.
        pwdField.setText("");
        confirmPwdField.setText("");
    }

    public class PasswordException extends Exception {
    }
}
