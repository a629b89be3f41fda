/*
 * Keeps a password only in the encrypted form produced by the supplied EncryptionStrategy, shown
 * as a button whose ChangePasswordAction2 gets this component and the bValidate flag. setPassword
 * encrypts, then synchronises and validates the model. getValue and setValue read and write the
 * stored encrypted string directly.
 */
package net.talvomex.cpe.typecomponent;

import javax.swing.Box;
import javax.swing.JButton;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategy;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.view.ErrorTracker;

public class PasswordTypeComponent2 extends TypeComponent {

    private String encryptedPassword;
    private EncryptionStrategy encryptionStrategy;
    /**
     * Passed on to ChangePasswordAction2; false unless a constructor supplies it.
     */
    private boolean bValidate = false;

    public PasswordTypeComponent2(TypeInstance ti, EncryptionStrategy encryptionStrategy) {
        this(ti, encryptionStrategy, false);
    }

    public PasswordTypeComponent2(TypeInstance ti, EncryptionStrategy encryptionStrategy, boolean bValidate) {
        super(ti);
        this.encryptionStrategy = encryptionStrategy;
        this.bValidate = bValidate;
    }

    public PasswordTypeComponent2(TypeInstance ti, ErrorTracker errorTracker, EncryptionStrategy encryptionStrategy) {
        this(ti, errorTracker, encryptionStrategy, false);
    }

    public PasswordTypeComponent2(TypeInstance ti, ErrorTracker errorTracker, EncryptionStrategy encryptionStrategy, boolean bValidate) {
        this(ti, encryptionStrategy, bValidate); // errorTracker is ignored
    }


    protected void createComponent() {
        getPanel().add(Box.createHorizontalGlue());
        getPanel().add(new JButton(new ChangePasswordAction2(this, bValidate)));
    }

    public void setPassword(String pwd) {
        try {
            encryptedPassword = encryptionStrategy.encrypt(pwd);
        } catch (Exception e) {
            // Any encryption failure becomes an InvalidSchemaException that carries the failure's
            // own cause and message.
            throw new InvalidSchemaException(e.getCause(), e.getMessage());
        }

        // Reached only when encryption succeeded, with encryptedPassword already replaced.
        synchronizeModelAndValidate();
    }

    public Object getValue() {
        return encryptedPassword;
    }

    public void setValue(Object v) {
        // Stored as given; no encryption is applied here.
        encryptedPassword = (String) v;
    }
}
