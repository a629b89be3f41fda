package net.talvomex.cml.ESPlugin;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class implementation parses the elements of IP Address range separated by comma or newline; each element
 * is a single address, a dash delimited range, or a CIDR block.
 */
public class IpRange
{
	  /**
	   * Each character is a separate delimiter, so either a comma or a newline splits entries.
	   */
	  private static String delimiter = ",\n"; //current list of supported delimiters
	  private static String REGEX_CIDR = "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\/(\\d{1,2})$"; //regex to validate cird address 
	  private static String REGEX_IP = "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$";
	  /**
	   * Static and shared by all instances; every constructor resets it, and isValid adds to it.
	   */
	  private static long count = 0;

  	  /**
	   * Class constructor
	   */
	public IpRange() 
	{
		count = 0;
	}
	
	/** 
	 * Utility method parses string containing list of values of subnet ip address range using one of the following 
	 * the options:
	 *        1. Dash delimited e.g. 192.168.1.10 - 192.168.1.20  
	 *        2. Slash delimited CIDR e.g. 192.168.1.0/24 
	 *        3. List of single ip address separated by comma or newline   
	 * @param buffer contains properly formatted ip range
	 * @return boolean indicating if the IP Range is valid  
	 */
	public boolean isValid(String buffer) 
	{
		// "ALL" or "ANY" as the whole input, in any case, is valid and adds nothing to count. An
		// empty or delimiter-only buffer returns false. Parsing stops at the first invalid entry,
		// and count keeps whatever earlier entries added.
		StringTokenizer st = new StringTokenizer(buffer, delimiter );
		boolean validEntry = false;		
		while ((buffer.trim().equalsIgnoreCase("ALL") || buffer.trim().equalsIgnoreCase("ANY")))
			return true;
        
		while (st.hasMoreTokens())
        {
			String token = st.nextToken().trim();
            int dashIndex = token.indexOf("-");
            int slashIndex = token.indexOf("/");
            // A dash at position 0 is not treated as a range, so the entry falls through to the
            // CIDR or single-address check.
            if (dashIndex>0)   //If dash is at 0 then elements are invalid
            	validEntry = isValidDashDelimitedRange(token, dashIndex);
            else if (slashIndex>0)
                validEntry = isValidCIDR(token);
            else
                validEntry = isValidElement(token, true);
            
             if (validEntry == false)
            	  break;
         }
		return validEntry;
		}

	/**
	 * Validate the range using the dash delimited range format e.g. 192.168.1.10 - 192.168.1.20
	 * @param element String of single IP address or IP address block with dash range delimiter    
	 * @param index int position of dash delimiter in element 
	 * @return true if dashed delimited IP address range is correctly formatted and in ascending order 
	 */
	public boolean isValidDashDelimitedRange(String element, int index)
	{
		// Endpoints are validated without counting, so the range adds its size only once.
		if (element.length() < 1) return false;
	  	String firstIp = element.substring(0, index).trim();
	  	if (isValidElement(firstIp, false) == false)
	  		return false;

	  	String secondIp = element.substring(index + 1).trim();
	  	if (isValidElement(secondIp, false) == false)
	  		return false;
	
	  	// A descending range is rejected; equal endpoints count as one address.
	  	if (IpConversion.StringIpToBigInt(firstIp).longValue() > IpConversion.StringIpToBigInt(secondIp).longValue())
	  	    return false;
	  
	  	count = count + IpConversion.StringIpToBigInt(secondIp).longValue() - IpConversion.StringIpToBigInt(firstIp).longValue() + 1;
        
        return true;
    	}

	/**
	 *  Validate the IP address is in CIDR format.
	 * @param cidrAddress String of IP address in CIDR format (e.g. 192.168.1.0/24)
	 * @return boolean true if address is in correct format
	 */	
	public static boolean isValidCIDR(String cidrAddress) 
	{   	
        Pattern regexPattern = Pattern.compile(REGEX_CIDR);
        Matcher regexMatch = regexPattern.matcher(cidrAddress);
        if (!regexMatch.find()) return false;
        if (regexMatch.groupCount() != 5) return false;
                
        int octet_1 = Integer.parseInt(regexMatch.group(1)); //Get First octet from address
        int octet_2 = Integer.parseInt(regexMatch.group(2));//Get Second octet from address
        int octet_3 = Integer.parseInt(regexMatch.group(3));//Get Third octet from address
        int octet_4 = Integer.parseInt(regexMatch.group(4));//Get Fourth octet from address
        // The regex allows up to two prefix digits, so the 0 to 32 bound is enforced only below.
        int networkPrefix = Integer.parseInt(regexMatch.group(5));//Get networkPrefix from address
        // validate ip octets are in range and network prefix
        if ((octet_1 >= 0 && octet_1 < 256) &&
      	  (octet_2 >= 0 && octet_2 < 256) &&
      	  (octet_3 >= 0 && octet_3 < 256) &&
      	  (octet_4 >= 0 && octet_4 < 256) &&
      	  (networkPrefix >= 0 && networkPrefix <= 32))
        	 
      	  count +=  (long)Math.pow(2, 32 - networkPrefix);
        else return false;  

        return true;
   	}
    
	/**
	 * Validate the format of IP address using regular expression. Range segments cannot 
	 * be more than 255 otherwise address is invalid.
	 * @param element String representation of single IP address   
	 * @param addToCount boolean indicating if the IP address should be included in the total number of elements 
	 * @return true if indicator for negation is not more than one character, and if IP address is 
	 * otherwise valid; false otherwise
	 */
	public boolean isValidElement(String element, boolean addToCount)
    {
    	//Check for negation in single ip address  (e.g. ! 169.254.0.0)
    	if (element.length() < 1) return false;
    	
    	// A leading "!" is stripped before matching. A lone "!" is kept as is and fails the
    	// pattern.
    	String strElementToValidate;
    	if (element.charAt(0) == '!' && element.length() > 1)
    	{
    		strElementToValidate =  element.substring(1, element.length());
    		}
    	else
    		strElementToValidate = element;
    	
    	Pattern regexPattern = Pattern.compile(REGEX_IP);
        Matcher regexMatch = regexPattern.matcher(strElementToValidate);

		if (!regexMatch.find()) return false;
			
        if (regexMatch.groupCount() != 4) return false;
		try {
            // The regex only limits octets to three digits; this call rejects values above 255.
            IpConversion.StringIpToBigInt(strElementToValidate);
            if (addToCount) count = count +1;
        }
        catch (IllegalArgumentException iae) {
            return false;
        }
   		return true;
    	}
	  
	/**
	 * Returns the shared count as a decimal string.
	 */
	String getCount()
	  {
		return String.valueOf(count);
	  }
}
