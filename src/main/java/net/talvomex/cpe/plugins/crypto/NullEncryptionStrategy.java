/*
 * Identity strategy: encrypt and decrypt return their argument unchanged, null included, while
 * shouldCensor still reports true.
 */
package net.talvomex.cpe.plugins.crypto;

public class NullEncryptionStrategy implements EncryptionStrategy
{

  /**
   * {@inheritDoc}
   */
  public String encrypt(String toEncrypt)
  {
    return toEncrypt;
  }

  /**
   * {@inheritDoc}
   */
  public String decrypt(String toDecrypt) throws UnsupportedOperationException
  {
    return toDecrypt;
  }

  /**
   * {@inheritDoc}
   */
  public boolean shouldCensor()
  {
    return true;
  }

}
