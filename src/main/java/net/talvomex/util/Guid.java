package net.talvomex.util;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Value of 128 bits held as two longs, high for bytes 0-7 and low for bytes 8-15; equality and
 * hash codes use both halves.
 */
public class Guid implements Serializable
{

  /** Object to use as a condition lock for the random generator */
  private static Object lockRandomGenerator = new Object();

  /** The SecureRandom for new guid creation */
  private static SecureRandom randomGenerator;

  /** The name of the digest algorithm to use for message digest */
  public static String digestAlgorithm = "MD5";
  
  /** MSW of the guid */
  private long high;
  
  /** LSW of the guid */
  private long low;

  /**
   * Create a new guid
   */
  public Guid()
  {
    synchronized ( lockRandomGenerator )
    {
      randomGenerator = new SecureRandom();
      // Drawing once makes the new generator seed itself here, before createGuid reads from it.
      randomGenerator.nextLong();
    }
    
    createGuid( new GuidExceptionCallback() );
  }

  /**
   * Create a new guid
   * @param exceptionCallback an object that implements net.talvomex.util.GuidExceptionCallback
   * @see net.talvomex.util.GuidExceptionCallback
   */
  public Guid( GuidExceptionCallback exceptionCallback )
  {
    synchronized ( lockRandomGenerator )
    {
      randomGenerator = new SecureRandom();
      randomGenerator.nextLong();
    }

    createGuid( exceptionCallback );
  }

  /**
   * Create a new guid from existing string guid data (formatted, e.g. "7C029494-3E64-A61A-E230-B80600000000")
   * @param guid a string-formatted guid
   * @throws GuidParseException thrown if the string format is incorrect
   */
  public Guid( String guid ) throws GuidParseException
  {
    synchronized ( lockRandomGenerator )
    {
      randomGenerator = new SecureRandom();
      randomGenerator.nextLong();
    }

    parse( guid );
  }

  /**
   * Fills high and low with a new random, hashed version 4 guid.
   *
   * @param exceptionCallback notified if the digest algorithm is unavailable
   */
  private void createGuid( GuidExceptionCallback exceptionCallback )
  {
    // generate some random
    byte[] guid = new byte[16];
    
    // The generator is a shared static that every constructor replaces, so reading from it takes
    // the same lock.
    synchronized ( lockRandomGenerator )
    {
      randomGenerator.nextBytes( guid );
    }
      
    // create a hash value for it
    guid = messageDigest( guid, exceptionCallback );
    
    // set the version field
    guid[6] &= 0xf;
    // The line above clears the top nibble and this one sets it to 4, e.g. 0xA7 becomes 0x07, then
    // 0x47.
    guid[6] |= 0x40;       // version 4

    // put in the variant
    guid[8] &= 0x3f;
    // Top two bits of byte 8 become 10, e.g. 0xFF becomes 0x3F, then 0xBF.
    guid[8] |= 0x80;

    // The top bit of byte 10 is also forced on, so the last group always starts with a digit from
    // 8 to F.
    guid[10] |= 0x80;
    
    // Reads bytes 0-15, so the digest must give at least 16 bytes; MD5 gives exactly 16.
    high = copyToLong( guid, 0 );
    low = copyToLong( guid, 8 );
  }

  /**
   * Hashes the given bytes with digestAlgorithm.
   *
   * @param guid the bytes to hash
   * @param exceptionCallback notified if the digest algorithm is unavailable
   *
   * @return the hash, or the unchanged bytes if the algorithm is unavailable
   */
  byte[] messageDigest( byte[] guid, GuidExceptionCallback exceptionCallback )
  {
    // create a hash value for it
    MessageDigest messageDigest;
    
    try
    {
      // digestAlgorithm is public and static, so a change affects every later guid in the process.
      messageDigest = MessageDigest.getInstance( digestAlgorithm );
      guid = messageDigest.digest( guid );
    }
    catch ( NoSuchAlgorithmException e )
    {
      // The caller is only notified here, and the unhashed random bytes are used as the guid.
      exceptionCallback.callback( e );
    }
    
    return guid;
  }

  /**
   * Parses a 36 character guid string into high and low.
   *
   * @param guid the string-formatted guid
   *
   * @throws GuidParseException if the string format is incorrect
   */
  private void parse( String guid ) throws GuidParseException
  {
    // Layout is 8-4-4-4-12 hex digits, with hyphens at indexes 8, 13, 18 and 23.
    if ( guid.length() != 36 )
    {
      throw new GuidParseException( "String length isn't 36 characters. length=" + guid.length() );
    }
    
    if ( guid.charAt( 8 ) != '-' || guid.charAt( 13 ) != '-' ||
         guid.charAt( 18 ) != '-' || guid.charAt( 23 ) != '-' )
    {
      throw new GuidParseException( "Character '-' not found where expected (position 9, 14, 19, and 24); string=\"" + guid + "\"" );
    }

    try
    {
      // The first three groups fill high as 32 + 16 + 16 bits.
      this.high = Long.parseLong( guid.substring( 0, 8 ), 16 ) << 32;
      this.high |= Long.parseLong( guid.substring( 9, 13 ), 16 ) << 16;
      this.high |= Long.parseLong( guid.substring( 14, 18 ), 16 );
      
      // The fourth group fills the top 16 bits of low, and the last 12 digits fill the bottom 48.
      this.low = Long.parseLong( guid.substring( 19, 23 ), 16 ) << 48;
      this.low |= Long.parseLong( guid.substring( 24 ), 16 );
    }
    catch ( NumberFormatException e )
    {
      // Turns the unchecked number error into the checked parse exception, keeping only its
      // message.
      throw new GuidParseException( e.getMessage() );
    }
  }
  
  /**
   * Copy an 8 byte array into a long starting at startByte
   * @param guid array of bytes
   * @param startByte starting position (0 or 8)
   * @return long copy of the data
   */
  private long copyToLong( byte[] guid, int startByte )
  {
    long num = 0;
    
    // Bytes are read most significant first, e.g. 01 02 .. 08 gives
    // 0x0102030405060708.
    for ( int i = startByte; i < startByte + 8; i++ )
    {
        // The & 0xff stops sign extension; without it (byte)0x80 would OR in 0xFFFFFF80 and wipe
        // the earlier bytes.
        num = ( num << 8 ) | ( guid[i] & 0xff );
    }
    return num;
  }
  
  /**
   * Hash code combining both halves of the guid
   */
  public int hashCode()
  {
    // XORs the upper and lower 32 bits of both longs. The cast keeps the low 32 bits.
    return (int)((high >> 32) ^ high ^ (low >> 32) ^ low);
  }
  
  /**
   * Compare two Guid objects
   */
  public boolean equals( Object obj )
  {
    if ( obj == this )
    {
      return true;
    }

    if ( obj instanceof Guid )
    {
      Guid guid = (Guid)obj;
      return (guid.high == high) && (guid.low == low);
    }

    // Reached only for non-Guid objects. Since obj != this, the identity test in Object.equals
    // gives false.
    return super.equals( obj );
  }
  
  /**
   * Returns the string form of the guid (e.g. 8D2582EC-0000-0000-0000-162800000000)
   */
  public String toString()
  {
    return digits( high >> 32, 8) + "-" + digits( high >> 16, 4) + "-" +
                       digits( high, 4) + "-" + digits( low >> 48, 4) + "-" +
                                      digits( low, 12);
  }
  
  /**
   * Returns unsigned hex string of a given value
   */
  private String digits( long num, int i )
  {
    // A 1 bit placed just above the kept width forces the leading zeros, and substring(1) removes
    // it. For example, num 0x2A with i 4 gives 0x1002A, then "1002a", then "002A".
    long hi = 1L << (i * 4);
    
    return Long.toHexString( hi | (num & (hi - 1)) ).substring( 1 ).toUpperCase();
  }

}
