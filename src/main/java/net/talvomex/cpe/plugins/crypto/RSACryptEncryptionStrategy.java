/*
 * Encrypt-only strategy holding a public key. Encrypt delegates to RSACrypt and decrypt always
 * throws UnsupportedOperationException. Construction throws UnsupportedJre on a runtime whose
 * major version is below 5, before the key is stored.
 */
package net.talvomex.cpe.plugins.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.talvomex.cpe.I18n;
import net.talvomex.util.JavaVersion;

public class RSACryptEncryptionStrategy implements EncryptionStrategy
{
	private Key publicKey;

	public RSACryptEncryptionStrategy(Key publicKey) throws UnsupportedJre,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
	{
		if (JavaVersion.getMajorVersion() < 5)
		{
			throw new UnsupportedJre(I18n
					.getEx("UI.RSACryptEncryptionStrategy.UnsupportedJre.message"));
		}
		this.publicKey = publicKey;
		// A trial encryption of an empty string makes an unusable key fail in the constructor
		// rather than at the first encrypt.
		RSACrypt.crypt("", this.publicKey);
	}

	public String encrypt(String str) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException
	{
		return RSACrypt.crypt(str, this.publicKey);
	}

	public String decrypt(String str) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}

	public boolean shouldCensor()
	{
		return true;
	}

	/**
	 * Unchecked, so callers need not catch it; as a non-static inner class it can only be created
	 * with an enclosing instance, as the constructor does.
	 */
	public class UnsupportedJre extends RuntimeException
	{
		public UnsupportedJre(String message)
		{
			super(message);
		}
	}
}
