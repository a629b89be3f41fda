/*
 * Wraps DESCrypt behind EncryptionStrategy with one symmetric key, kept from construction, that
 * both encrypts and decrypts. The constructor runs both directions once, then encrypt and decrypt
 * pass straight to DESCrypt. DESCrypt puts random bytes in front of the text, so two encryptions
 * of the same string normally give different results.
 */
package net.talvomex.cpe.plugins.crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DESCryptEncryptionStrategy implements EncryptionStrategy
{
  private Key secretKey;

  public DESCryptEncryptionStrategy(Key secretKey)
      throws InvalidKeyException, NoSuchAlgorithmException,
      NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
      IOException, InvalidAlgorithmParameterException
  {
    this.secretKey = secretKey;
    // A trial round on an empty string means a key the cipher rejects throws its declared
    // exception here rather than on first real use.
    DESCrypt.crypt("", this.secretKey);
    DESCrypt.decrypt("", this.secretKey);
  }

  public String encrypt(String str) throws InvalidKeyException,
      NoSuchAlgorithmException, NoSuchPaddingException,
      IllegalBlockSizeException, BadPaddingException,
      InvalidAlgorithmParameterException, UnsupportedEncodingException
  {
    return DESCrypt.crypt(str, this.secretKey);
  }

  public String decrypt(String str) throws InvalidKeyException,
      NoSuchAlgorithmException, NoSuchPaddingException,
      IllegalBlockSizeException, BadPaddingException, IOException,
      InvalidAlgorithmParameterException
  {
    return DESCrypt.decrypt(str, this.secretKey);
  }

  public boolean shouldCensor()
  {
    return true;
  }

}
