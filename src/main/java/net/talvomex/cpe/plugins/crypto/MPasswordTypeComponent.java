/*
 * Edits a password through an MPasswordPanel and keeps only its encrypted form. getValue checks
 * both entries against the type and returns the mismatch sentinel when they differ. Otherwise it
 * encrypts the entry and returns the ciphertext. setValue stores the incoming value unchanged.
 */
package net.talvomex.cpe.plugins.crypto;

import javax.swing.Box;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Encapsulate our Password TypeComponent GUI functionality.
 */
public class MPasswordTypeComponent extends TypeComponent
{
	public MPasswordTypeComponent(TypeInstance instance, ErrorTracker errorTracker, EncryptionStrategy aStrat, MPasswordSimpleType type)
	{
		super(instance, errorTracker);
		encryptionStrategy = aStrat;
		simpleType=type;
	}

	public void setPassword(String clearTextPassword)
	{
		try
		{
			// An empty password stays empty rather than being encrypted. Any encryption failure is
			// rethrown as an unchecked InvalidSchemaException.
			encryptedPassword = "".equals(clearTextPassword) ? "" : encryptionStrategy.encrypt(clearTextPassword);
		}
		catch (Exception e)
		{
			throw new InvalidSchemaException(e.getCause(), e.getMessage());
		}

		synchronizeModelAndValidate();
	}

	protected void createComponent()
	{
		getPanel().add(Box.createHorizontalGlue());

		passwordPanel = new MPasswordPanel(this);

		getPanel().add(passwordPanel);
	}

	public Object getValue()
	{
		// clearPassword is updated before each check, so the catch returns the exact entry that
		// failed. For example, if the first entry passes and the second fails, the second is
		// returned.
		String clearPassword="";		// Invalid. This is what we'll return
		try
		{
			String clearPassword1=passwordPanel.getPassword1();
			String clearPassword2=passwordPanel.getPassword2();
			clearPassword=clearPassword1;
			this.validate(clearPassword1);
			clearPassword=clearPassword2;
			this.validate(clearPassword2);
			// Reached only when both entries passed. "abc" and "abd" give the sentinel, which
			// validate then rejects with the match message.
			if(!clearPassword1.equals(clearPassword2)) {
				return MPasswordSimpleType.passwordMismatch;
			}
			setPassword(clearPassword);
		}
		catch (ValidationException ve)
		{
			// Invalid.  Return what we got.
			return clearPassword;
		}

		return encryptedPassword;
	}

	public void setValue(Object value)
	{
		// The value is not decrypted and the panel fields are not filled in.
		encryptedPassword = (String) value;
	}

	protected JPanel getPanel()
	{
		return super.getPanel();
	}

	protected void createPrimaryLabel()
	{
		// Do nothing -- MPasswordPanel specifies its own error label
	}

	public void dispose()
	{
		// Removes the panel's focus listeners before the base class cleanup runs.
		passwordPanel.dispose();
		super.dispose();
	}

	public void validate(Object value) throws ValidationException{
		simpleType.validate(value);
	}
	private String encryptedPassword;
	private EncryptionStrategy encryptionStrategy;
	private MPasswordSimpleType simpleType;
	private MPasswordPanel passwordPanel;
}
