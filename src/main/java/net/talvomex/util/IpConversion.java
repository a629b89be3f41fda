package net.talvomex.util;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 *  Converts IP strings to BigInteger(s), and vice-versa.
 */
public class IpConversion
{
  /**
   *  Converts an IP String to a BigInteger
   *
   *  @param ipAddress An IP String of the format XXX.XXX.XXX.XXX, where XXX is a 3 digit number.
   *
   *  @exception IllegalArgumentException
   *  @return A BigInteger version of the String
   */
  public static BigInteger toIpNbr(String ipAddress)
  {
    StringTokenizer st = new StringTokenizer(ipAddress,".");
    BigInteger ipNbr = BigInteger.ZERO;
   
    if (st.countTokens() == 4)
    {        
      int powerSize = 24;
      BigInteger[] arr =  new BigInteger[4];
      int i = 0;
      BigInteger allBitsOnes = new BigInteger("FF",16);
             
      while (st.hasMoreTokens())
      {      
        arr[i] = new BigInteger(st.nextToken().trim());
        
        if(arr[i].compareTo(allBitsOnes) > 0)        
          throw new IllegalArgumentException("Invalid Ip Address: " + ipAddress);
        
        // Math.pow gives an exact double for these powers of two (at most 2^24), so the cast to
        // long loses nothing.
        arr[i] = arr[i].multiply(BigInteger.valueOf((long)Math.pow(2,powerSize)));
        
        i++;
        powerSize -= 8;
      }            
      
      ipNbr = ipNbr.add(arr[0]).add(arr[1]).add(arr[2]).add(arr[3]);
    }
    
    else
    {      
      throw new IllegalArgumentException("Invalid IP address: " + ipAddress);
    }
         
    return ipNbr;
  }
  
 
  /**
   *  Converts a BigInteger to an IP String in XXX.XXX.XXX.XXX format.
   */
  public static String toIp(BigInteger ipNbr)
  {
      int shiftSize = 8;
      BigInteger mask = new BigInteger("FF",16);
      BigInteger[] arr = new BigInteger[4];
  
      for (int i = arr.length-1; i >= 0; --i)
      { 
        arr[i] = ipNbr.and(mask);
        ipNbr = ipNbr.shiftRight(shiftSize);             // Move the next octet into the low 8 bits
      }
      
      StringBuffer buf = new StringBuffer();
      
      for (int j = 0; j < arr.length; j++)
      {
        buf.append(arr[j].toString());
        if (j+1 < arr.length) buf.append(".");
      }
      
      return buf.toString();  
  }


   public static String toIp(BigDecimal ipNbr)
   {
      if (null == ipNbr)
      {
         return null;
      }

      return toIp(ipNbr.toBigInteger());
   }


   /**
    * Types other than BigInteger, BigDecimal and Long, including null, give null.
    */
   public static String toIp(Object o)
   {
      if (o instanceof BigInteger)
      {
         return toIp((BigInteger)o);
      }
      else if (o instanceof BigDecimal)
      {
         return toIp((BigDecimal)o);
      }
      else if (o instanceof Long)
      {
         return toIp(new BigInteger(o.toString()));
      }

      return null;
   }


  
   /**
    * Missing octets stay 0, and octets after the fourth are ignored. byteValue stores 200 as -56,
    * keeping the same bit pattern.
    */
   public static byte[] toIpBytes(String ip)
   {
    
      byte[] addr = new byte[4];
      StringTokenizer t = new StringTokenizer(ip,".");
      int i = 0;
        
      while (t.hasMoreTokens() && i < 4)
      {
         String token = t.nextToken();
         Integer octet  = new Integer(token);
  
         if (octet.intValue() > 255)
         {
            throw new IllegalArgumentException(ip + " not a valid IP Address: " + token + " is greater than 255.");
         }
  
         addr[i++] = octet.byteValue();
      }

      return addr;
   }

	
	/**
	 * The high long supplies the first eight bytes and the low long the last eight, both
	 * big-endian. Returns null if either argument is null.
	 */
	public static InetAddress toInetAddress( Long v6High, Long v6Low ) throws UnknownHostException {
		
		if( v6High != null && v6Low != null ) {
		 	byte[] bytesHigh = longToBytes( v6High );
		 	byte[] bytesLow = longToBytes( v6Low );
		 	byte[] bytesV6 = new byte[ 16 ];

			System.arraycopy( bytesHigh, 0, bytesV6, 0, 8 );
			System.arraycopy( bytesLow, 0, bytesV6, 8, 8 );
			return InetAddress.getByAddress( bytesV6 );
		}
	
		return null;
	}
	

	/**
	 * intValue keeps the low 32 bits. For example, 3232235777 becomes the negative int
	 * -1062731519, whose bytes C0 A8 01 01 still form 192.168.1.1.
	 */
	public static InetAddress toInetAddress( BigDecimal v4 ) throws UnknownHostException {
		
		if( v4 != null ) {
			byte[] bytesV4 = intToBytes( v4.intValue() );
			return InetAddress.getByAddress( bytesV4 );		 	
		}

		return null;
	}
	

	/**
	 * Convert ip address to BigDecimal value
	 * 
	 * @param  v4 - Inet4Address
	 * @return BigDecimal
	 */
	public static BigDecimal toBigDecimal( Inet4Address v4 ) {

		// Padding to eight bytes adds a leading zero byte, so BigInteger reads the value as
		// positive. Without it, an address such as 192.x.x.x would come out negative.
		byte[] bytesV4 = v4.getAddress();
		return new BigDecimal( new BigInteger( sizeBytesToFit( bytesV4, 8 )));

	}
	

   /**
    * Convert ip address to Long high and low values.
    *
    * @param  ipv6address - Inet6Address
    * @return Long[High, Low]
    */
	public static Long[] toLongArray( InetAddress ipv6address )	{

		// An IPv4 address (4 bytes) is right-aligned in 16 bytes, giving a high value of 0. Either
		// long can be negative when its top bit is set.
		byte[] address = ipv6address.getAddress();
		address = sizeBytesToFit( address, 16 );

		return new Long[] { new Long( new BigInteger( extractBytes( address, 0, 8 )).longValue()),
			                 new Long( new BigInteger( extractBytes( address, 8, 8 )).longValue()) };
	}
		

   /**
    * Convert ipv6 address to Long high and low values.
    *
    * @param  ipv6address - IP V6 address string
    * @return Long[High, Low]
    */
	public static Long[] toLongArray( String ipv6address ) throws UnknownHostException	{

		return toLongArray( InetAddress.getByName( ipv6address ));
	}
		

   /**
    * Extract a series of bytes out of an array and return a new 
    * array containing only the copied bytes.
    *
    * @param  src    - source byte array
    * @param  start  - starting position of source byte array
    * @param  length - length of bytes to copy
    * @return newly allocated copy of bytes extracted from src
    */
	private static byte[] extractBytes( byte[] src, int start, int length ) {

		byte[] dest = new byte[ length ];
		System.arraycopy( src, start, dest, 0, length );
		return dest;
	}


   /**
    * Convert the supplied IPv6 address string to an instance of
    * InetAddress.
    *
    * @param   ipv6  - String value representing IP v6.
    * @return  instance of InetAddress
    */
	public static InetAddress toInetAddress( String ipv6 ) {

		// Null gives null. A lookup failure is rethrown unchecked.
		try	{

			return ((ipv6 != null) ? InetAddress.getByName( ipv6 ) : null );
		}
		catch( UnknownHostException ex ) {

			throw new RuntimeException( ex );
		}
	}


   /**
    * longToBytes sign-extends a negative int, but the last four bytes are always the int's own
    * bytes.
    */
   public static byte[] intToBytes( int i ) {

		byte[] bytes = longToBytes( i );
		return extractBytes( bytes, bytes.length - 4, 4 );
	}


   public static byte[] longToBytes( long l ) {

		// A negative long already has 16 hex digits (two's complement), so padding always yields
		// exactly eight big-endian bytes; 1 becomes 00..01.
		String hex = Long.toHexString( l );
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		while( hex.length() < 16 )
			hex = "0" + hex;

		for( int i = 0; i < hex.length(); i += 2 )
			os.write( Integer.parseInt( hex.substring( i, i + 2 ), 16 ));

		return os.toByteArray();
	}


   public static byte[] sizeBytesToFit( byte[] bytes, int toSize ) {

		byte[] toBytes = new byte[ toSize ];

		if( bytes.length > toSize ) {
			
			// keep the lower order bytes
			System.arraycopy( bytes, bytes.length - toSize, toBytes, 0, toSize );
		}
		else {

			// right-align, padding the higher order bytes with zeros
			System.arraycopy( bytes, 0, toBytes, toSize - bytes.length, bytes.length );
   	}

		return toBytes;
	}

    /**
     * Gets the range of ip addresses for a given CIDR mask
     *
     * @param cidrMask CIDR mask
     * @return two-element array holding the first and last InetAddress of the range
     */
    public static InetAddress[] getIPAddressRange(String cidrMask) throws Exception {

      if (cidrMask.indexOf("::") != -1) {
         cidrMask = expandWildcardV6(cidrMask);
      }

      // Any colon selects the IPv6 path. A missing prefix length defaults to 128 for IPv6 and 32
      // for IPv4.
      if (cidrMask.indexOf(":") != -1) {
         StringTokenizer st = new StringTokenizer(cidrMask, "/", false);

         String rawip = st.nextToken();
         Long[] arr = toLongArray(rawip);

         int mn;
         try {
            mn = Integer.parseInt(st.nextToken());
         } catch (Exception e) {
            mn = 128;
         }

         long rawnmHigh;
         long rawnmLow;
         // Java masks long shift counts to 6 bits, so a shift by 64 shifts nothing. That is why 64
         // and 0 get their own branches instead of going through the shifting ones. At 128, the
         // shift of 0 leaves all ones in the low mask.
         if (mn > 64) {
            rawnmHigh = 0xffffffffffffffffl;
            rawnmLow = 0xffffffffffffffffl << (128 - mn); // top (mn - 64) bits are 1s, rest are 0s

         } else if (mn < 64 && mn != 0) {
            rawnmHigh = 0xffffffffffffffffl << (64 - mn); // top mn bits are 1s, rest are 0s
            rawnmLow = 0;
         } else if (mn == 64) {
            rawnmHigh = 0xffffffffffffffffl;
            rawnmLow = 0;
         }  else {
            rawnmHigh = 0l;
            rawnmLow = 0;
         }

         // The range start has the host bits cleared; the range end has them set.
         long fromHigh = arr[0] & rawnmHigh;
         long fromLow = arr[1] & rawnmLow;

         long toHigh = arr[0] | (~rawnmHigh);
         long toLow = arr[1] | (~rawnmLow);

         return new InetAddress[] { toInetAddress(new Long(fromHigh), new Long(fromLow)), toInetAddress(new Long(toHigh), new Long(toLow))};

      } else { //IPV4
         // "." and "/" both split here. Fewer than four address parts throw
         // NoSuchElementException. An empty string has no tokens and reaches the final return
         // null.
         StringTokenizer st = new StringTokenizer(cidrMask, "./", false);

         int ma = 0; // part of IP -- first 8 bits
         int mb = 0; // part of IP -- next 8 bits
         int mc = 0; // part of IP -- next 8 bits
         int md = 0; // part of IP -- last 8 bits
         int mn = 0; // number of bits in netmask

         if (st.countTokens() > 0) {
            ma = Integer.parseInt(st.nextToken());
            mb = Integer.parseInt(st.nextToken());
            mc = Integer.parseInt(st.nextToken());
            md = Integer.parseInt(st.nextToken());
            try {
               mn = Integer.parseInt(st.nextToken());
            } catch (Exception e) {
               mn = 32;
            }
            // Only the low 8 bits of each part are kept, so 256 becomes 0.
            ma = 0xff & ma;
            mb = 0xff & mb;
            mc = 0xff & mc;
            md = 0xff & md;
            // The shifts are int arithmetic, so a first part of 128 or more makes ipBase negative.
            // This works out because toInetAddress uses only the low 32 bits.
            long ipBase = (ma << 24) | (mb << 16) | (mc << 8) | md;
            long maskLow = (0xffffffffl) >> mn; // contains (32-mn) 1s from right
            long maskHigh = (0xffffffffl) & (~maskLow); // right mask inverted; now has 1st mn bits as 1s
            BigDecimal ipFrom = new BigDecimal(ipBase & maskHigh);
            BigDecimal ipTo = new BigDecimal(ipBase | maskLow);

            return new InetAddress[] { toInetAddress(ipFrom), toInetAddress(ipTo)};
         }
      }
      return null; // Here only when no address was given.
   }

   /**
    * Example: in "2001:db8::1/64", the right side is ":1", which splits into ["", "1"]. The empty
    * element becomes one zero group, 4 more are inserted, and the result is
    * "2001:db8:0:0:0:0:0:1/64" with eight groups.
    */
   public static String expandWildcardV6( String wildcardv6 ) {

      String mask = "";
      int i = wildcardv6.indexOf( "::" );

      if( i == -1 ) {
          
         return wildcardv6;
      }

      String[] leftside;
      if( i == 0 ) {

         leftside = new String[0];
      }
      else {

         leftside = wildcardv6.substring( 0, i ).split( ":" );
      }
      String[] rightside; 
      if( wildcardv6.lastIndexOf( '/' ) != -1 ) { // there is a v6 mask

         rightside = wildcardv6.substring( i + 1, wildcardv6.lastIndexOf( '/' )).split( ":" );
         mask = wildcardv6.substring( wildcardv6.lastIndexOf( '/' ) + 1, wildcardv6.length());
      }
      else {

         rightside = wildcardv6.substring( i + 1, wildcardv6.length()).split( ":" );
      }

      int missing = (8 - (leftside.length + rightside.length));
      String[] missingArr = new String[ missing ];
      for( int j = 0; j < missing; j++ ) {

         missingArr[ j ] = "0";
      }

      StringBuffer buf = new StringBuffer();

      for( int p = 0; p < leftside.length; p++ ) {

         if( !StringUtil.isNullOrEmpty( leftside[ p ] ))
            buf.append( leftside[ p ]).append( ":" );
         else
            buf.append( "0" ).append( ":" );
      }

      for( int p = 0; p < missingArr.length; p++ ) {

         buf.append( missingArr[ p ]).append( ":" );
      }

      for( int p = 0; p < rightside.length; p++ ) {

         if( !StringUtil.isNullOrEmpty( rightside[ p ] ))
            buf.append( rightside[ p ]).append( ":" );
         else
            buf.append( "0" ).append( ":" );
      }

      // remove the last ":"
      buf.deleteCharAt( buf.length() - 1 );

      if( !StringUtil.isNullOrEmpty( mask )) {
         buf.append( "/" ).append( mask );
      }

      return buf.toString();
     }
 }
