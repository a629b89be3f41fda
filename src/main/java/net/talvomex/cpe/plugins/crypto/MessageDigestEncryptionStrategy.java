/*
 * Hashes plaintext with a named MessageDigest algorithm and returns the digest as lowercase hex,
 * two characters per byte; the constructor checks the name up front, and decryption is
 * unsupported.
 */
package net.talvomex.cpe.plugins.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.talvomex.cpe.schema.InvalidSchemaException;

public class MessageDigestEncryptionStrategy implements EncryptionStrategy {

    private String hashAlgorithm;

    public MessageDigestEncryptionStrategy(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        // Test the argument by attempting to instantiate
        try {
            // An unknown algorithm name fails at construction with InvalidSchemaException.
            MessageDigest.getInstance(this.hashAlgorithm);
        } catch (NoSuchAlgorithmException nsae) {
            throw new InvalidSchemaException(nsae, "");
        }
    }

    public String encrypt(String plaintext) {

        try {
            MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
            // Uses the platform default charset, so non-ASCII input may hash differently across
            // platforms; null plaintext throws NullPointerException.
            md.update(plaintext.getBytes());
            byte[] digestBytes = md.digest();

            StringBuffer digestStrBuf = new StringBuffer();
            for (int i = 0; i < digestBytes.length; i++) {
                digestStrBuf.append(unsignedByteToHex(digestBytes[i]));
            }
            return digestStrBuf.toString();

        } catch (NoSuchAlgorithmException nsae) {
            return null;
        }

    }

    private String unsignedByteToHex(byte b) {
        // Masking stops sign extension: byte -1 gives "ff", not "ffffffff"; byte 10 gives "a",
        // padded below to "0a".
        String hex = Integer.toHexString(0xFF & b);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }


    public String decrypt(String ciphertext) {
        throw new UnsupportedOperationException();
    }

    public boolean shouldCensor() {
        return false;
    }

}
