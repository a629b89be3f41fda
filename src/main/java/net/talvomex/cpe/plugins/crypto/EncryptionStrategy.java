/*
 * Contract for string encryption; one-way implementations may throw UnsupportedOperationException
 * from decrypt.
 */
package net.talvomex.cpe.plugins.crypto;

public interface EncryptionStrategy
{

  public abstract String encrypt(String str) throws Exception;

  public abstract String decrypt(String str) throws UnsupportedOperationException,
      Exception;

  public abstract boolean shouldCensor();

}
