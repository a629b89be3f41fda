package net.talvomex.util;

import java.util.StringTokenizer;

public class IPUtils
{

  public static String zeroPadIp( String ip )
  {
    StringBuffer returnIp = new StringBuffer();
    StringTokenizer st = new StringTokenizer( ip, "." );
    if ( st.countTokens() != 4 )
      throw new IllegalArgumentException( "Invalid IP address '" + ip + "'" );
    while ( st.hasMoreTokens() )
    {
      String tmpString = st.nextToken();
      // Octets already 3 or more characters long are left as they are.
      while ( tmpString.length() < 3 )
      {
        tmpString = "0" + tmpString;
      }
      returnIp.append( tmpString );
      if ( st.hasMoreTokens() )
      {
        returnIp.append( "." );
      }
    }
    return returnIp.toString();
  }

  public static String stripLeadingZeros( String ip )
  {
    StringTokenizer st = new StringTokenizer( ip, "." );
    StringBuffer returnIp = new StringBuffer();
    if ( st.countTokens() != 4 )
      throw new IllegalArgumentException(
          "Invalid ip address '" + ip + "'" );
    while ( st.hasMoreTokens() )
    {
      Integer tmpInt = new Integer( st.nextToken() );
      returnIp.append( tmpInt.intValue() );
      if ( st.hasMoreTokens() )
      {
        returnIp.append( "." );
      }
    }
    return returnIp.toString();
  }

  public static boolean isValid( String ip )
  {
    if ( ip == null )
    {
      return false;
    }

    StringTokenizer st = new java.util.StringTokenizer( ip, ".", true );
    // check to see that we have three dots...
    if ( st.countTokens() != 7 )
    {
      return false;
    }
    // check to see that we have four segments...
    st = new java.util.StringTokenizer( ip, "." );
    if ( st.countTokens() != 4 )
    {
      return false;
    }
    while ( st.hasMoreTokens() )
    {
      String sval = st.nextToken();
      int val;
      try
      {
        val = Integer.parseInt( sval );
      }
      catch ( NumberFormatException e )
      {
        return false;
      }
      if ( val < 0 || val > 255 )
      {
        return false;
      }
    }
    return true;
  }

  /**
   * This method checks to see that the given IPv4 or IPv6 address with an
   * optional prefix length is valid.
   * Example: 203.0.113.4/24 or 0000:beef::/64
   * @param ip An IP address, optionally followed by a prefix length
   * @return true if given address is valid, false if not
   */
  public static boolean isValidCIDR( String ip )
  {
    if ( ip == null )
    {
      return false;
    }
    else if ( ip.indexOf( '.' ) != -1 )
    {
      StringTokenizer st = new StringTokenizer( ip, "./" );

      // four address fields, optionally followed by a prefix length
      if ( st.countTokens() < 4 || st.countTokens() > 5
          || ( st.countTokens() == 5 && ip.indexOf( '/' ) == -1 )
          || ( ip.indexOf( '/' ) != -1
              && new StringTokenizer( ip.substring( 0, ip.indexOf( '/' ) ), "." ).countTokens() != 4 ) )
      {
        return false;
      }

      int count = 0;
      while ( st.hasMoreTokens() )
      {
        // the fifth token is the prefix length
        if ( count++ >= 4 )
        {
          // The prefix length must be decimal 0-32.
          if ( !isValidToken( st.nextToken(), 32, 10 ) )
          {
            return false;
          }
        }
        else if ( !isValidToken( st.nextToken(), 255, 10 ) )
        {
          return false;
        }
      }
      return true;
    }
    else if ( ip.indexOf( ':' ) != -1 )
    {
      // An address containing "::" is expanded first and then held to the full eight-group check.
      if ( ip.indexOf( "::" ) != -1 )
      {
        return handleWildcardV6( ip );
      }
      else
      {
        return checkValidV6octets( ip );
      }
    }

    return false;
  }

  /** Checks for valid tokens separated by colons.
   * A slash ends the address; the token after it is
   * checked as a prefix length. */
  private static boolean checkValidV6octets( String newText )
  {
    int count = 0;
    StringTokenizer st = new StringTokenizer( newText, ":/" );
    /* Eight address tokens, plus an optional prefix length after the slash.
     * Thus the max token count is 9.
     */
    if ( st.countTokens() < 8 || st.countTokens() > 9
        || ( st.countTokens() == 9 && newText.indexOf( '/' ) == -1 ) )
    {
      return false;
    }
    while ( st.hasMoreTokens() )
    {
      count++;
      String tok = st.nextToken();
      // Every token, the prefix included, must first parse as hex within the bound. The ninth
      // token is then also held to decimal 0-128, e.g. "64" passes as hex 0x64 and as decimal 64.
      if ( !isValidToken( tok, 65535, 16 ) )
      {
        return false;
      }
      //the ninth token is the prefix length
      if ( count > 8 && !isValidToken( tok, 128, 10 ) )
      {
        return false;
      }
    }
    return true;
  }

  /**
   * True when tok parses in the given radix and is at most max, inclusive.
   */
  public static boolean isValidToken( String tok, int max, int radix )
  {
    //if token is null, or has no characters, then it is not a valid token
    if ( tok == null || tok.length() == 0 )
    {
      return false;
    }
    try
    {
      //parse the int from the string.
      return Integer.parseInt( tok, radix ) <= max;
    }
    catch ( NumberFormatException e )
    {
      //if we can't parse it, then it isn't valid.
      return false;
    }
  }

  private static boolean handleWildcardV6( String newText )
  {
    newText = net.talvomex.util.IpConversion.expandWildcardV6( newText );
    return checkValidV6octets( newText );
  }

  public static int compareIps( String startIp, String endIp )
  {
    startIp = zeroPadIp( startIp );
    endIp = zeroPadIp( endIp );
    return startIp.compareTo( endIp );
  }

}
