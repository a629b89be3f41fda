/*
 * Single-line entry for a user ID whose model value is kept encrypted: setValue decrypts what the
 * model holds before the inherited text field shows it, and getValue encrypts the field text on
 * its way back. On construction and on every state change, the first user ID sibling under the
 * same parent is decrypted and passed to the first password sibling. Any encryption or decryption
 * failure becomes an InvalidSchemaException.
 */
package net.talvomex.cpe.typecomponent;

import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PasswordTypeInstance;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.model.UserIDTypeInstance;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategy;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.util.UserIDDocument;

/*
 * Single line component for user ids, using a UserIDDocument and keeping the
 * value encrypted in the model.
 */
public class UserIDTypeComponent extends SingleLineStringTypeComponent {

	/**
	 * Used both to decrypt values from the model and to encrypt values going back to it.
	 */
	private EncryptionStrategy encryptionStrategy;

	// ------------------------------------------------------------
	// Construction.

	public UserIDTypeComponent(TypeInstance relatedInstance,
			EncryptionStrategy encryptionStrategy) {
		super(relatedInstance);
		this.encryptionStrategy = encryptionStrategy;

		// Stays null when the parent has no UserIDTypeInstance child, and that null is then passed
		// to the password sibling.
		String userid = null;
		Iterator it = relatedInstance.getParent().getElements();
		while (it.hasNext()) {
			PolicyElement pe = (PolicyElement) it.next();
			if (pe instanceof UserIDTypeInstance) {
				try {
					userid = this.encryptionStrategy
							.decrypt(((UserIDTypeInstance) pe).getValue()
									.toString());
				} catch (Exception e) {
					// Only the cause and message of the decryption failure are carried into the
					// schema exception.
					throw new InvalidSchemaException(e.getCause(), e
							.getMessage());

				}
				break;
			}
		}

		// A fresh iterator is taken because the first loop may have stopped partway; only the
		// first password sibling receives the id.
		it = relatedInstance.getParent().getElements();
		while (it.hasNext()) {
			PolicyElement pe = (PolicyElement) it.next();
			if (pe instanceof PasswordTypeInstance) {
				((PasswordTypeInstance) pe).setUserID(userid);
				break;
			}
		}

	}

	/**
	 * The tracker is ignored.
	 * 
	 * @param relatedInstance
	 * @param tracker
	 */
	public UserIDTypeComponent(TypeInstance relatedInstance,
			ErrorTracker tracker, EncryptionStrategy encryptionStrategy) {
		this(relatedInstance, encryptionStrategy);
	}

	/**
	 * Replaces the inherited field creation so that typed text passes through a UserIDDocument;
	 * the field must be stored in entryField for the inherited value handling to use it.
	 */
	protected void createTextField() {
		JTextField jt = new JTextField();
		jt.setDocument(new UserIDDocument());
		entryField = jt;
		getPanel().add(entryField);
	}

	/**
	 * The model only ever receives the encrypted form, since ValidationListener normalizes and
	 * stores what this returns.
	 */
	public Object getValue() {
		try {
			return encryptionStrategy.encrypt(super.getValue().toString());
		} catch (Exception e) {
			throw new InvalidSchemaException(e.getCause(), e.getMessage());
		}
	}

	/**
	 * Expects the encrypted string from the model; a non-string value fails the cast and is
	 * wrapped like a decryption failure.
	 */
	public void setValue(Object value) {
		try {
			super.setValue(encryptionStrategy.decrypt((String) value));
		} catch (Exception e) {
			throw new InvalidSchemaException(e.getCause(), e.getMessage());
		}
	}

	/*
	 * 
	 * @see GuiComponent#fireStateChanged()
	 */
	public void fireStateChanged() {

		String userid = null;
		Iterator it = relatedInstance.getParent().getElements();
		while (it.hasNext()) {
			PolicyElement pe = (PolicyElement) it.next();
			if (pe instanceof UserIDTypeInstance) {
				try {
					userid = encryptionStrategy
							.decrypt(((UserIDTypeInstance) pe).getValue()
									.toString());
				} catch (Exception e) {
					throw new InvalidSchemaException(e.getCause(), e
							.getMessage());
				}
				break;
			}
		}

		// When reset returns true, the user is shown a message before listeners are notified.
		boolean notify = false;
		it = relatedInstance.getParent().getElements();
		while (it.hasNext()) {
			PolicyElement pe = (PolicyElement) it.next();
			if (pe instanceof PasswordTypeInstance) {
				notify = ((PasswordTypeInstance) pe).reset(userid);
				break;
			}
		}

		if (notify) {
			JOptionPane.showMessageDialog(this.getPanel(), I18n
					.get("GUI", "UI.Password.verify.clearedByUserId.title"));
		}

		// Listeners are notified only after the modal dialog has been closed.
		super.fireStateChanged();
	}

}
