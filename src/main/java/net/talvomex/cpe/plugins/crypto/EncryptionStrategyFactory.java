package net.talvomex.cpe.plugins.crypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.schema.InvalidSchemaException;


public class EncryptionStrategyFactory
{
  private String beginMarkerPublic = "-----BEGIN PUBLIC KEY-----\n";
  private String endMarkerPublic = "\n-----END PUBLIC KEY-----";
  private String beginMarkerSecret = "-----BEGIN SECRET KEY-----\n";
  private String endMarkerSecret = "\n-----END SECRET KEY-----";

  public EncryptionStrategy createStrategy(PluginContext config, String str,
      String documentAsString, String docRoot)
  {
    if (str == null)
    {
      return new NullEncryptionStrategy();
    }
    else if (str.toLowerCase().equals("GnuCrypt".toLowerCase()))
    {
      return new GnuCryptEncryptionStrategy();
    }
    else if (str.toLowerCase().equals("RSACrypt".toLowerCase()))
    {
      try
      {
        // get the PublicKeyRSA.PEM from the support documents
        Object[] args =
        { documentAsString, docRoot };

        InputStream is = config.loadSupportDocument("PublicKeyRSA.PEM", args);
        InputStreamReader reader = new InputStreamReader(is);

        String pemKey;
        try
        {
          pemKey = readKeyPEM(new BufferedReader(reader),
              this.beginMarkerPublic, this.endMarkerPublic);
        }
        finally
        {
          reader.close();
        }

        /* the public key */
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey key = (RSAPublicKey) keyFactory
            .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder()
                .decode(pemKey)));
        return new RSACryptEncryptionStrategy(key);
      }
      catch (Exception e)
      {
        throw new InvalidSchemaException(e.getCause(), e.getMessage());
      }
    }
    else if (str.toLowerCase().equals("3DESCrypt".toLowerCase()))
    {
      try
      {
        // get the SecretKey3DES.PEM from the support documents
        Object[] args =
        { documentAsString, docRoot };

        InputStream is = config.loadSupportDocument("SecretKey3DES.PEM", args);
        InputStreamReader reader = new InputStreamReader(is);

        String pemKey;
        try
        {
          pemKey = readKeyPEM(new BufferedReader(reader),
              this.beginMarkerSecret, this.endMarkerSecret);
        }
        finally
        {
          reader.close();
        }

        // the secret key
        SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(
            new DESedeKeySpec(Base64.getMimeDecoder().decode(pemKey)));

        return new DESCryptEncryptionStrategy(key);
      }
      catch (Exception e)
      {
        throw new InvalidSchemaException(e.getCause(), e.getMessage());
      }
    }

    return new MessageDigestEncryptionStrategy(str);
  }

  /**
   * reads PEM key from the 'PublicKeyRSA.PEM' or 'SecretKey3DES.PEM' and returns
   * a String for that key.
   * @param br the reader grabbing the PEM key
   * @param beginMarker the beginning key marker such as... <BR>
   * "-----BEGIN PUBLIC KEY-----\n" for PublicKeyRSA.PEM. <BR>
   * "-----BEGIN SECRET KEY-----\n" for SecretKey3DES.PEM. <BR>
   * @param endMarker the ending key marker such as... <BR>
   * "\n-----END PUBLIC KEY-----" for PublicKeyRSA.PEM.<BR> 
   * "\n-----END SECRET KEY-----" for SecretKey3DES.PEM.
   * @return the key of the file in PEM format.
   * @throws IOException if IO error occurs or the end marker is not found.
   */
  private static String readKeyPEM(BufferedReader br, String beginMarker,
      String endMarker) throws IOException
  {
    String line = null;
    StringBuffer key = new StringBuffer();
    while (((line = br.readLine()) != null)
        && (line.indexOf(endMarker.trim()) == -1))
    {
      if (line.indexOf(beginMarker.trim()) == -1)
      {
        key.append(line.trim());
      }
    }

    if (line == null)
    {
      throw new IOException(endMarker + " not found");
    }

    return key.toString();
  }

}
