/*
 * Provides an encrypt-only strategy that encrypts text with an embedded RSA public key through
 * RSACrypt. The constructor runs init, which rejects Java major versions below 5, builds the key
 * and performs one trial encryption. Because of that trial, a key or cipher failure surfaces when
 * the object is created rather than on first use. decrypt is never supported, and shouldCensor
 * reports false.
 */
package net.talvomex.cpe.plugins.crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.talvomex.cpe.I18n;
import net.talvomex.util.JavaVersion;


public class MEncryptionStrategy implements EncryptionStrategy
{
	private Key publicKey=null;

	public MEncryptionStrategy() throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, IOException, NoSuchPaddingException
	{
		// init may throw several reflection-related checked exceptions that the constructor does
		// not declare. Each one is rethrown as an InvalidKeySpecException that keeps the original
		// as its cause.
		try {
			init();
		} catch(ClassNotFoundException e) {
			throw keyCreationFailure(e);
		} catch(NoSuchMethodException e) {
			throw keyCreationFailure(e);
		} catch(InstantiationException e) {
			throw keyCreationFailure(e);
		} catch(IllegalAccessException e) {
			throw keyCreationFailure(e);
		} catch(InvocationTargetException e) {
			throw keyCreationFailure(e);
		}
	}

	/**
	 * The cause's message is copied and initCause attaches the cause itself. Callers that unwrap
	 * with getCause, as MPasswordSimpleType does, therefore reach the original exception.
	 */
	private static InvalidKeySpecException keyCreationFailure(Exception cause)
	{
		InvalidKeySpecException failure = new InvalidKeySpecException(cause.getMessage());
		failure.initCause(cause);
		return failure;
	}

	public String encrypt(String plainText) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
	{
		// Refuses to encrypt without a key instead of passing null on to RSACrypt.
		if(publicKey==null) throw new InvalidKeyException();
		return RSACrypt.crypt(plainText, publicKey);
	}

	public String decrypt(String encryptedText) throws UnsupportedOperationException
	{
		// decryption is not supported.
		throw new UnsupportedOperationException();
	}

	public boolean shouldCensor()
	{
		return false;
	}

	protected void init() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, IOException, ClassNotFoundException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		// This check runs before any key work. UnsupportedJreException is unchecked and carries a
		// localized message, so it passes through the constructor without being wrapped.
		if (JavaVersion.getMajorVersion() < 5)
			throw new UnsupportedJreException(I18n.getEx("UI.RSACryptEncryptionStrategy.UnsupportedJre.message"));

		// The key is stored before the trial encryption. If the trial throws, the constructor
		// fails and no object is returned.
		publicKey= createKey();
		// test encrypt to verify that it works
		RSACrypt.crypt("", publicKey);
	}

	// Builds the RSA public key from its X.509 encoded form.
	private static Key createKey() throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, IOException, ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		final String PUB_KEY="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzxkAm0RMZlIAKoQPueDmqk8wi9WFeDJuZbl+FQvZha4NYJFAesiTIivFHlHvffqRyYIGtBfy98zhYEKQvmbGPuLeAkZ0p57Y5DI/B6OY8k7+RY0Uhvc7IaLNKTt+hPxWXzIGDKPxHZVxMZjrrEcMkSfQ557F8GBGGQMTgPTZKcW4B6loBScI3pH+VRzMrYRYJ7L2ml2MW3SXfU9TBCkzk1riEtrXtUz4qs3u/faX+JzKX/eovIyFYxsWsRB0BLWd8T3CPzj0nMFYbYd4343nxmRiPXqTZtAxvVObCjGf8+s2l8S/afgUrbnqW7J+EJ61IrgoVLMFb7814Ucy29w65wIDAQAB";

		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet. The
		// decoded bytes are then parsed as an X.509-encoded key by the RSA KeyFactory.
		byte[] keyBytes= Base64.getMimeDecoder().decode(PUB_KEY);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	/**
	 * This is an inner class rather than a static one, so it can only be created from an instance,
	 * as init does.
	 */
	public class UnsupportedJreException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public UnsupportedJreException(String aMessage)
		{
			super(aMessage);
		}
	}
}
