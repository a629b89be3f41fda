/*
 * Runs the same dialog flow as ChangePasswordAction but stores through PasswordTypeComponent2. The
 * one-argument constructor turns validation in PasswordPanel off.
 */
package net.talvomex.cpe.typecomponent;

/**
 * Change password action for a PasswordTypeComponent2.
 */
public class ChangePasswordAction2 extends ChangePasswordAction {


    public ChangePasswordAction2(TypeComponent ptc, boolean _bValidate) {
        super(ptc, _bValidate);
    }

    public ChangePasswordAction2(TypeComponent ptc) {
        super(ptc, false);
    }

    protected void setPassword(String newPassword) {
        ((PasswordTypeComponent2) passwordTypeComponent).setPassword(newPassword);
    }

}
