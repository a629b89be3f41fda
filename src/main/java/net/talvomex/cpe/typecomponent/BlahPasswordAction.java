/*
 * Replaces ChangePasswordAction's input dialog with one that puts a fixed text in the password
 * field and returns CANCEL_OPTION, without showing a window.
 */
package net.talvomex.cpe.typecomponent;

import javax.swing.JOptionPane;

final class BlahPasswordAction extends ChangePasswordAction {
	final ChangePasswordActionTest outer;
	
    BlahPasswordAction( ChangePasswordActionTest changePasswordActionTest,TypeComponent p, boolean validate ) {
        super( p, validate );
		outer = changePasswordActionTest;
    }
    
    protected int showInputDialog( PasswordPanel pwdPanel ) {

    	// Only the password field is set, and the confirmation field is left as it is.
    	pwdPanel.pwdField.setText( "blah" );
    	return JOptionPane.CANCEL_OPTION;
    }
}
