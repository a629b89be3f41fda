/*
 * Opens a PasswordPanel in an OK/Cancel dialog owned by the component's top-level window and
 * repeats until handleInput accepts the answer. An accepted OK stores the password through
 * setPassword. Any selection other than Cancel then has the component synchronize its model and
 * validate. showInputDialog and setPassword are protected so subclasses can replace the dialog or
 * the target component type.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.view.SwingUtils;

/**
 * Implements functionality of changing the
 * value in a PasswordTypeComponent.
 *
 */

public class ChangePasswordAction extends AbstractAction {

    protected TypeComponent passwordTypeComponent;
    /**
     * Handed to each PasswordPanel this action creates.
     */
    private boolean bValidate;


    public ChangePasswordAction(TypeComponent ptc, boolean _bValidate) {
        super(I18n.get("GUI", "UI.Password.button.text"));
        passwordTypeComponent = ptc;
        bValidate = _bValidate;
    }

    public void actionPerformed(ActionEvent e) {
        PasswordPanel pp = new PasswordPanel(bValidate);

        boolean isSet = false;
        int selection = JOptionPane.CANCEL_OPTION;

        // handleInput returns false, which reshows the dialog, after a PasswordException (the
        // fields are cleared first) or a "No" on the clear confirmation.
        while (!isSet) {
            selection = showInputDialog(pp);

            isSet = handleInput(pp, selection);
        }


        // A Cancel in the clear confirmation still leaves selection at OK_OPTION, so
        // synchronization runs even though no password was set.
        if (selection != JOptionPane.CANCEL_OPTION) {
            passwordTypeComponent.synchronizeModelAndValidate();
        }
    }

    protected int showInputDialog(final PasswordPanel pp) {
        JOptionPane op = new JOptionPane(pp, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null);
        op.setInitialValue(pp);
        JDialog d = op.createDialog(
                passwordTypeComponent.getPanel().getTopLevelAncestor(),
                I18n.get("GUI", "UI.Password.dialog.title"));
        d.setVisible(true);
        return SwingUtils.getOptionPaneSelection(op);
    }

    protected boolean handleInput(PasswordPanel pp, int selection) {
        if (selection == JOptionPane.OK_OPTION) {
            try {
                String newPassword = pp.getPassword();
                // Only an empty or null new password that differs from the current value asks for
                // confirmation. For example, current "abc" and new "" asks, while current "" and
                // new "" does not.
                if ((newPassword == null || newPassword.length() == 0) &&
                        !passwordTypeComponent.getValue().equals(newPassword)) {

                    int choice = JOptionPane.showConfirmDialog(
                            passwordTypeComponent.getPanel(),
                            I18n.get("GUI", "UI.Password.verify.clear.title"));

                    // Cancel ends the loop without storing and No reshows the dialog. Any other
                    // choice, such as Yes or closing the box, falls through to setPassword.
                    if (choice == JOptionPane.CANCEL_OPTION) {
                        return true;
                    }
                    if (choice == JOptionPane.NO_OPTION) {
                        return false;
                    }
                }

                setPassword(newPassword);


                return true;
            } catch (PasswordPanel.PasswordException pe) {
                pp.clearPasswords();
                return false;
            }
        }

        return true;
    }


    /**
     * The component must be a PasswordTypeComponent, or the cast fails.
     */
    protected void setPassword(String newPassword) {
        ((PasswordTypeComponent) passwordTypeComponent).setPassword(newPassword);
    }


}
