package net.talvomex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 *  A factory for generating IpComponent(s) from serial IP strings.
 *  @see IpComponent
 *  @see SingleIpComponent
 */
public class IpComponentFactory
{
  /**
   * Trimmed tokens longer than this are skipped silently, like blank tokens, rather than rejected.
   */
  protected static final int MAX_TOKEN_LENGTH = 512;
  /**
   * Each newInstance call builds a fresh factory and overwrites this field; the shown code never
   * reads it back.
   */
  protected static IpComponentFactory factory = null;
  
  /**
   * StringTokenizer treats every character here as a separate delimiter, so either a comma or a
   * newline ends a token, and runs of delimiters give no empty tokens.
   */
  String delimiter = ",\n";
  
  private IpComponentFactory()
  {    
  }
  
  private IpComponentFactory(String delim)
  {   
    delimiter = delim;
  }
  
  /**
   *  Get an instance of this factory.
   */
  public static IpComponentFactory newInstance()
  {
    factory = new IpComponentFactory();
    
    return factory;
  }
  
  
  public static IpComponentFactory newInstance(String delim)
  {
    factory = new IpComponentFactory(delim);
    
    return factory;
  }
  
  protected IpRangeComponent createRange(String rangeString, int index)
  {
    // Both halves must be dotted quads, or toIpNbr throws IllegalArgumentException. A reversed
    // pair is reordered by the IpRangeComponent constructor.
    return new IpRangeComponent(IpConversion.toIpNbr(rangeString.substring(0,index).trim()), IpConversion.toIpNbr(rangeString.substring(index+1).trim()));
  }
  
  /**
   *  A method to parse a string into the IpComponent(s) that it describes.
   *
   *  @param ipString A serial string describing the IP addresses to create
   *  @return An IpComponent describing a set of IP addresses
   *
   *  @exception IOException
   *  @see IpComponent
   *  @see SingleIpComponent
   *  @see IpComposite
   *  @see IpRangeComponent
   */
  public IpComponent parse(String ipString)
    throws IOException
  {
    return parse(new StringReader(ipString));
  }
  

  public IpComponent parse(String ipString, boolean resolveDns)
       throws IOException
  {
     return parse(new StringReader(ipString), resolveDns, false);
  }


  /**
   *  A method to parse the contents of a reader into the IpComponent(s) that it describes.
   *
   *  @param reader A reader supplying a serial string describing the IP addresses to create
   *  @return An IpComponent describing a set of IP addresses
   *
   *  @exception IOException
   *  @see IpComponent
   *  @see SingleIpComponent
   *  @see IpComposite
   *  @see IpRangeComponent
   */
  public IpComponent parse(Reader reader)
    throws IOException
  {
    return parse(reader, false, false);
  }
    

  /**
   * Token forms are tried in order: range ("-"), star, CIDR ("/"), then single host. A host name
   * containing a hyphen therefore goes through the range path first. Requiring an index above 0
   * means a leading "-" or "/" is never taken as a separator.
   */
  public IpComponent parse(Reader reader, boolean shouldResolveName, boolean shouldResolveAll)
       throws IOException
  {
     StringTokenizer st = createTokenizer(reader);
     IpComponent composite = new IpComposite();

     while (st.hasMoreTokens())
     {
       String ipComponentString = st.nextToken().trim();
       
       // Blank tokens, tokens over MAX_TOKEN_LENGTH, and tokens starting with "#" are skipped.
       if (ipComponentString.length() == 0 || ipComponentString.length() > MAX_TOKEN_LENGTH || ipComponentString.startsWith("#"))
         continue;
          
       int index = 0;
       IpComponent component = null;
               
       if ((index = ipComponentString.indexOf("-")) > 0)
       {
         component = interpretTokenAsRange(ipComponentString, index, shouldResolveName, shouldResolveAll);

       }      
       else if ((index = ipComponentString.indexOf(".*")) > 0)
       {
         component = interpretTokenAsStarRange(ipComponentString, index);
       }      
       else if ((index = ipComponentString.indexOf("/")) > 0)
       {  
         component = intrepretTokenAsCidr(ipComponentString, index);          
       }         
       else
       {
         try 
         {
           // The first attempt is numeric only, so no DNS lookup happens for plain addresses. A
           // non-numeric octet raises NumberFormatException, which is an IllegalArgumentException
           // and is caught below.
           component = interpretTokenAsHost(ipComponentString, false, shouldResolveAll);
         }
         // Not a numeric IP: resolve it as a host name if allowed, else re-throw.
         catch (IllegalArgumentException e)
         {
           if (!shouldResolveName)
           {
             throw e;
           }
           else
           {
             component = interpretTokenAsHost(ipComponentString, shouldResolveName, shouldResolveAll);
           }
         }
       }
       
       composite.add(component);
     }
     
     // Input with no usable tokens yields an empty composite, not null.
     return composite;
  }

  
   public IpComponent parseSingleIp(String ipComponentString) throws UnknownHostException
   {
      return ipComponentFromGenericString(ipComponentString);
   }
   
   
   /**
    * Returns null when there is no slash or the slash is the first character.
    */
   public IpComponent parseNetworkCidr(String ipComponentString)
   {
      IpComponent component = null;

      int slashIndex = ipComponentString.indexOf('/');

      if (slashIndex > 0)                                     
         component = intrepretTokenAsCidr(ipComponentString, slashIndex);

      return component;
   }

   public IpComponent parseNetworkSubnet(String ipAddressString, String subnetAddressString) throws Exception
   {
      int cidr = parseSubnet(subnetAddressString);
      return parseNetworkCidr(ipAddressString + "/" + cidr);
   }


   static int parseSubnet(String subnetAddressString) throws Exception
   {
      // Count the leading 1 bits, then check that the mask has no other bits set.
      long origSubnetLong = IpConversion.toIpNbr(subnetAddressString).longValue();
      long copySubnetLong = origSubnetLong;
      int cidr = 0;

      while ((0x80000000L & copySubnetLong) != 0)
      {
         copySubnetLong <<= 1;
         cidr ++;
      }

      long testSubnetLong = (0xFFFFFFFFl>>(32-cidr)<<(32-cidr));
      if (testSubnetLong != origSubnetLong)
      {
         throw new Exception("The address " + subnetAddressString + " is not a valid subnet mask!");
      }

      return cidr;
   }


   /**
    * Unlike parse, a "-" at index 0 is accepted here; its empty left side then makes toIpNbr
    * throw. Host names are never resolved. Returns null when the string has neither form.
    */
   public IpComponent parseNetworkRange(String ipComponentString)
   {
      IpComponent component = null;
      int index = ipComponentString.indexOf('-');

      if (index >= 0)
      {
         component = createRange(ipComponentString, index);
      }
      else
      {
         int starIndex = ipComponentString.indexOf(".*");
         if (starIndex >= 0)
         {
            component = interpretTokenAsStarRange(ipComponentString, starIndex);
         }
      }

      return component;
   }

   private IpComponent intrepretTokenAsCidr(String ipComponentString, int indexOfSlash)
   {
      BigInteger start = IpConversion.toIpNbr(ipComponentString.substring(0,indexOfSlash));
      int bits = Integer.parseInt(ipComponentString.substring(indexOfSlash+1));

      StringBuffer buffer = new StringBuffer(32);                   // Allocate only once

      for (int i=0; i < 32; i++)
      {
        if (i < bits)
          buffer.append("0");
        else
          buffer.append("1");
      }

      BigInteger end = start.or(new BigInteger(buffer.toString(),2));   // Find IpRangeComponent end
      if (end.equals(start))
        return new SingleIpComponent(start);
      else
        return new IpRangeComponent(start,end);
   }
   
    
  private IpComponent interpretTokenAsStarRange(String ipComponentString, int indexOfStar)
  {   
          
    // How many numeral groups are expressed already?
    int dotIndex = 0;
    int count    = 0;           // The number of dots before the star
     
     
    while(dotIndex >= 0)
    {
      dotIndex = ipComponentString.indexOf(".",dotIndex+1);
      if (dotIndex < indexOfStar && dotIndex >= 0)
        count++;
    }
     
    StringBuffer buf = new StringBuffer(ipComponentString);
     
    fillInStartWithValidNumerals(buf, indexOfStar, count, 0);            // Start range, 0's are always OK
    BigInteger start = IpConversion.toIpNbr(buf.toString());
    
    // This reuses buf. The delete at indexOfStar removes the first fill, because the text before
    // the star is unchanged.
    fillInStartWithValidNumerals(buf, indexOfStar, count, 255);          // End range, 255 always OK
    BigInteger end = IpConversion.toIpNbr(buf.toString());           
     
    return new IpRangeComponent(start,end);
  }
  
  
  private void fillInStartWithValidNumerals(StringBuffer buf, int indexOfStar, int count, int fillNumeral)
  {
    buf.delete(indexOfStar,buf.length());                                // 192.168.* -> 192.168
                                
    for (int i=count; i < 3; i++)                                        // Fill in the missing groups for 10.* or 10.0.* type expressions
    {
      buf.append(".");
      buf.append(fillNumeral);
    }

  }
  
  /**
   * A hyphenated name such as "my-host" fails as a numeric range, and the whole token is then
   * resolved as one host.
   */
  protected IpComponent interpretTokenAsRange(String token, int index, boolean shouldResolveName, boolean shouldResolveAll)
    throws IOException
  {
    IpComponent component = null;
    
    try 
    {
       component = createRange(token, index);
    }
            
    // Not a numeric range: resolve it as a host name if allowed, else re-throw.
    catch (IllegalArgumentException e)
    {
      if (!shouldResolveName)
         throw e;
      else
         component = interpretTokenAsHost(token, shouldResolveName, shouldResolveAll);
    }
    
    return component;
  }
  
  /**
   * With shouldResolveAll, an unresolvable name becomes a named component with address zero
   * instead of throwing.
   */
  protected IpComponent interpretTokenAsHost(String token, boolean shouldResolveName, boolean shouldResolveAll)
    throws IOException
  {
    IpComponent component = null;
    
    if (shouldResolveName) 
    {
      if (shouldResolveAll)
      {
         try {
            component = ipComponentFromGenericString(token);
         }
         catch (UnknownHostException uhe) {
            component = new SingleIpComponentNamed(BigInteger.ZERO, token);
         }
      }
      else
      {
         component = ipComponentFromGenericString(token);
      }
    }
    else
    {
      component = new SingleIpComponent(IpConversion.toIpNbr(token));
    }
    
    return component;
  }

   /**
    *  Creates an IpComponent from a generic un-typed String.
    *
    *  @see IpComponent
    *  @see SingleIpComponent
    *  @see SingleIpComponentNamed
    *
    *  @exception UnknownHostException
    */
   public IpComponent ipComponentFromGenericString(String generic)
      throws UnknownHostException
   {
      BigInteger ipBigInteger = null;
      IpComponent ipComponent = null;

      try
      {
      // This allows us to check for a valid IP String without doing a reverse DNS lookup
         ipBigInteger = IpConversion.toIpNbr(generic);
         ipComponent  = new SingleIpComponent(ipBigInteger);

         // This code attempts to take an IP and convert it back to a named String
         try
         {
            String ipString = IpConversion.toIp(ipBigInteger);
            java.net.InetAddress address = java.net.InetAddress.getByName(ipString);
            String nameString = address.getHostName();
              
            ipComponent = new SingleIpComponentNamed(ipBigInteger, nameString);
         }
         catch (UnknownHostException uhe) {}
      }
      catch (IllegalArgumentException iae) // This is not a true IP, i.e. domain
      {
         // Attempt Unicode conversion
         try
         {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(stream, "ISO-10646-UTF-1");
            writer.write(generic);
            writer.close();
            generic = stream.toString();
         }
         catch (IOException ioe) {}   // Conversion failed, keep the original string

         java.net.InetAddress address = java.net.InetAddress.getByName(generic);
         ipBigInteger = IpConversion.toIpNbr(address.getHostAddress());
         ipComponent  = new SingleIpComponentNamed(ipBigInteger, generic);
      }

      return ipComponent;
   }
   
  public IpComponent createIpComponent(BigInteger ipNumber)
  {   
    return new SingleIpComponent(ipNumber);
  }
  
  /**
   * Returns the string form of the given component.
   */
  public String compose(IpComponent component)
  {
    return component.toString();
  }
  
  
  
  /**
   * The whole reader is read into memory before tokenizing. The reader is not closed here.
   */
  private StringTokenizer createTokenizer(Reader reader)
    throws IOException
  {
    StringBuffer buf = new StringBuffer();
    
    char[] arr = new char[1000];
    int len = -1;
    
    while ((len = reader.read(arr)) >= 0)
    {
      buf.append(arr, 0, len);
    }

    return new StringTokenizer(buf.toString(), delimiter);
  }
  
}
