/*
 * Holds a user ID stored in encrypted form and decrypts it only for display, through the
 * EncryptionStrategy given at construction.
 */
package net.talvomex.cpe.model;

import net.talvomex.cpe.plugins.crypto.EncryptionStrategy;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;

/**
 * Type instance holding an encrypted user ID, which is decrypted when rendered.
 */
public class UserIDTypeInstance extends TypeInstance {
	private EncryptionStrategy encryptionStrategy;
	
	public UserIDTypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String domPrefix, EncryptionStrategy encryptionStrategy) {
		super(parent, attribute, domPrefix);
		this.encryptionStrategy = encryptionStrategy;
	}
	
	public Object renderValue() {
		// The stored value is first converted by the schema type's rendering, then decrypted as a
		// string.
		String encryptedValue = super.renderValue().toString();
		try {
			return encryptionStrategy.decrypt(encryptedValue);
		} catch(Exception e) {
			// Any decryption failure surfaces as an InvalidSchemaException carrying the original
			// cause and message.
			throw new InvalidSchemaException(e.getCause(), e.getMessage());
		}
	}

}
