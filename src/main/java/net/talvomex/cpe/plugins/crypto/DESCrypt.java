package net.talvomex.cpe.plugins.crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;


/**
 * Encrypts and decrypts strings with DESede (CBC, PKCS5 padding). Random bytes
 * are prepended to the plain text before encryption and stripped again after
 * decryption; the cipher text is Base64 encoded.
 */
public final class DESCrypt
{
  /** initialization vector */
  private static byte[] iv =
  { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
      (byte) 0x00, (byte) 0x00, (byte) 0x00 };

  /** number of random bytes to add to the encrypted string */
  private static int randomLength = 8;

  public static final String crypt(String strToCrypt, Key encryptionKey)
      throws NoSuchAlgorithmException, NoSuchPaddingException,
      InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
      InvalidAlgorithmParameterException, UnsupportedEncodingException
  {
    byte[] encrypted = null;

    IvParameterSpec ips = new IvParameterSpec(iv);
    Cipher pwcipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    pwcipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ips);

    // generate an array of 8 random bytes to add to the beginning of the passed
    // in string.
    SecureRandom srand = SecureRandom.getInstance("SHA1PRNG");

    byte[] randomBytes = new byte[DESCrypt.randomLength];

    // generate the random bytes
    srand.nextBytes(randomBytes);

    encrypted = pwcipher.doFinal(concatBytes(randomBytes, strToCrypt
        .getBytes("UTF-8")));

    // encode the returned bytes to make readable
    String encryptedStr = Base64.getMimeEncoder().encodeToString(encrypted);

    // replace any carriage return or newline characters
    encryptedStr = encryptedStr.replaceAll("\r", "");
    encryptedStr = encryptedStr.replaceAll("\n", "");

    return encryptedStr;
  }

  public static final String decrypt(String strToDecrypt, Key decryptionKey)
      throws NoSuchAlgorithmException, NoSuchPaddingException,
      InvalidKeyException, IOException, IllegalBlockSizeException,
      BadPaddingException, InvalidAlgorithmParameterException
  {
    byte[] decrypted = null;

    IvParameterSpec ips = new IvParameterSpec(iv);

    Cipher pwcipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    pwcipher.init(Cipher.DECRYPT_MODE, decryptionKey, ips);

    decrypted = pwcipher.doFinal(Base64.getMimeDecoder().decode(strToDecrypt));

    // strip off the random bytes added to the encrypted string.
    decrypted = stripRandomBytes(decrypted);

    return new String(decrypted, "UTF-8");
  }

  private static final byte[] concatBytes(byte[] preArray, byte[] postArray)
  {
    byte[] concated = new byte[preArray.length + postArray.length];
    if (preArray.length > 0)
    {
      for (int i = 0; i < preArray.length; i++)
      {
        concated[i] = preArray[i];
      }
    }

    if (postArray.length > 0)
    {
      for (int i = 0; i < postArray.length; i++)
      {
        concated[i + preArray.length] = postArray[i];
      }
    }

    return concated;
  }

  private static final byte[] stripRandomBytes(byte[] origArray)
  {
    if (origArray.length >= DESCrypt.randomLength)
    {
      byte[] strippedArray = new byte[origArray.length - DESCrypt.randomLength];
      for (int i = DESCrypt.randomLength; i < origArray.length; i++)
      {
        strippedArray[i - DESCrypt.randomLength] = origArray[i];
      }

      return strippedArray;
    }

    // no random bytes found
    return origArray;
  }
}
