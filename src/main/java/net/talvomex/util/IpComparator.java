/*
 * Orders InetAddress objects by their raw address bytes, read as unsigned values from the first
 * byte on; every 4-byte address sorts before every 16-byte one.
 */
package net.talvomex.util;

import java.net.InetAddress;
import java.util.Comparator;

public class IpComparator
    implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
    InetAddress a = ( InetAddress ) o1;
    InetAddress b = ( InetAddress ) o2;
    byte[] aa = a.getAddress();
    byte[] bb = b.getAddress();
    if ( aa.length == 16 && bb.length == 16 )
    {
      for ( int i = 0; i < 16; i++ )
      {
        if ( aa[ i ] != bb[ i ] )
        {
          // Masking with 0xFF makes bytes unsigned, so 192 (0xC0) sorts after 10 instead of
          // reading as -64.
          return ( aa[ i ] & 0xFF ) - ( bb[ i ] & 0xFF );
        }
      }
      return 0;
    }
    if ( aa.length == 4 && bb.length == 16 )
    {
      return -1;
    }
    if ( aa.length == 16 && bb.length == 4 )
    {
      return 1;
    }
    for ( int i = 0; i < 4; i++ )
    {
      if ( aa[ i ] != bb[ i ] )
      {
        return ( aa[ i ] & 0xFF ) - ( bb[ i ] & 0xFF );
      }
    }
    return 0;
  }
}
