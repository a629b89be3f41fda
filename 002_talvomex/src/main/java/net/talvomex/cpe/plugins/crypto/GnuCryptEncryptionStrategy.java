package net.talvomex.cpe.plugins.crypto;

public class GnuCryptEncryptionStrategy implements
		EncryptionStrategy
{

	/**
	 * {@inheritDoc}
	 */
	public String encrypt(String toEncrypt)
	{
		return MD5Crypt.crypt(toEncrypt);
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
