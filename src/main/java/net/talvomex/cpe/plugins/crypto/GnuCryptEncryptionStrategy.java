/*
 * Hashes text with the MD5-based crypt from Apache Commons Codec; the hash cannot be reversed, so
 * decrypt always throws.
 */
package net.talvomex.cpe.plugins.crypto;

import org.apache.commons.codec.digest.Md5Crypt;

public class GnuCryptEncryptionStrategy implements
		EncryptionStrategy
{

	/**
	 * {@inheritDoc}
	 */
	public String encrypt(String toEncrypt)
	{
		// md5Crypt draws a random salt, so equal inputs give different results; getBytes uses the
		// platform default charset.
		return Md5Crypt.md5Crypt(toEncrypt.getBytes());
	}

	/**
	 * {@inheritDoc}
	 */
	public String decrypt(String toDecrypt)
			throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean shouldCensor()
	{
		return false;
	}
}
