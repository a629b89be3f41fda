/*
 * Replaces the dialog with one that fills both password fields from row showCount of the outer
 * values table and answers OK. Each loop pass in actionPerformed therefore consumes the next row
 * until one is accepted.
 */
package net.talvomex.cpe.typecomponent;

import javax.swing.JOptionPane;

final class ChangePasswordActionTest$2 extends ChangePasswordAction {

    private final ChangePasswordActionTest outer;


    ChangePasswordActionTest$2(ChangePasswordActionTest outer, TypeComponent ptc, boolean _bValidate) {
        super(ptc, _bValidate);
        this.outer = outer;
    }


    protected int showInputDialog(final PasswordPanel pp) {
        pp.pwdField.setText(outer.values[outer.showCount][0]);
        pp.confirmPwdField.setText(outer.values[outer.showCount][1]);
        // Advancing here means a rejected pair leads the reshown dialog to read the following row.
        outer.showCount++;

        return JOptionPane.OK_OPTION;
    }
}
