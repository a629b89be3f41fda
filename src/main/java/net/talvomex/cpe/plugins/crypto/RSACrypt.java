/*
 * Encrypts a string as one RSA block with PKCS#1 padding and returns the result as single-line
 * Base64; no decrypt is offered.
 */
package net.talvomex.cpe.plugins.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;


public final class RSACrypt
{
	public static final String crypt(String strToCrypt, Key encryptionKey)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException
	{
		byte[] encrypted = null;

		Cipher pwcipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		pwcipher.init(Cipher.ENCRYPT_MODE, encryptionKey);

		// The UTF-8 bytes must fit one block, the key size less 11 bytes (at most 245 for a
		// 2048-bit key), or doFinal throws.
		encrypted = pwcipher.doFinal(strToCrypt.getBytes("UTF-8"));

		String encryptedStr = Base64.getMimeEncoder().encodeToString(encrypted);

		// replace any carriage return or newline characters
		encryptedStr = encryptedStr.replaceAll("\r", "");
		encryptedStr = encryptedStr.replaceAll("\n", "");

		return encryptedStr;

	}
}
