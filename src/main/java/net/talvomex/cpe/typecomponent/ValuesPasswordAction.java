/*
 * Replaces ChangePasswordAction's input dialog with one that fills both password fields from the
 * outer test's values table, one row per call, and always returns YES_OPTION.
 */
package net.talvomex.cpe.typecomponent;

import javax.swing.JOptionPane;

final class ValuesPasswordAction extends ChangePasswordAction {
	final ChangePasswordActionTest outer;
	
    ValuesPasswordAction( ChangePasswordActionTest changePasswordActionTest,TypeComponent p, boolean validate ) {
        super( p, validate );
		outer = changePasswordActionTest;
    }
    
    protected int showInputDialog( PasswordPanel pwdPanel ) {

    	// Row showCount holds the password in column 0 and the confirmation in column 1, and
    	// showCount must stay below the row count.
    	pwdPanel.pwdField.setText( outer.values[outer.showCount][0] );
    	pwdPanel.confirmPwdField.setText( outer.values[outer.showCount][1] );
    	// Moving to the next row lets repeated dialog calls read successive pairs.
    	outer.showCount++;
    	return JOptionPane.YES_OPTION;
    }
}
