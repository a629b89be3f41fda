/*
 * Replaces the dialog with a scripted answer. It types "blah" into the password field and returns
 * Cancel, so actionPerformed stops after one pass without setting or synchronizing anything.
 */
package net.talvomex.cpe.typecomponent;

import javax.swing.JOptionPane;

final class ChangePasswordActionTest$1 extends ChangePasswordAction {

    private final ChangePasswordActionTest outer;


    ChangePasswordActionTest$1(ChangePasswordActionTest outer, TypeComponent ptc, boolean _bValidate) {
        super(ptc, _bValidate);
        this.outer = outer;
    }


    protected int showInputDialog(final PasswordPanel pp) {
        pp.pwdField.setText("blah");
        return JOptionPane.CANCEL_OPTION;
    }
}
