package net.talvomex.cml.ESPlugin;

import java.math.BigInteger;
import java.util.StringTokenizer;

public class IpConversion {

        // Converts Ip address string to BigInteger
    public static BigInteger StringIpToBigInt(String ipAddress)
    {
        StringTokenizer st = new StringTokenizer(ipAddress, ".");

        BigInteger ipNbr = BigInteger.ZERO;

        // StringTokenizer skips empty tokens, so "1..2.3" has three tokens and is rejected.
        if (st.countTokens()==4)
        {
            int powerSize = 24;  // Starting power

            int i=0;

            //Holds 8 bit values of ipAddress in BigInteger
            BigInteger[] arr = new BigInteger[4];

            //Used to check if octets of Ip are within 00 to 255 range
            BigInteger allBitsOnes = new BigInteger("FF", 16);  //"FF" equals 255, all bits of an octet

            while (st.hasMoreTokens())
            {
                // Get Ip octet values
                arr[i] = new BigInteger(st.nextToken().trim()); //Removed extra white space

                //Validation Check
                if (arr[i].compareTo(allBitsOnes)>0)
                {
                    throw new IllegalArgumentException("Invalid Ip Address: " + ipAddress);
                }

                // Shift octet the appropriate power based on which place the octet is in
                arr[i] = arr[i].multiply(BigInteger.valueOf((long)Math.pow(2, powerSize)));

                i++;

                powerSize -= 8; // Subtract 8 for next bit grouping
            }

            // Logical OR all octets to form complete Ip address
            ipNbr = ipNbr.add(arr[0]).add(arr[1]).add(arr[2]).add(arr[3]);

            return ipNbr;
        }

        throw new IllegalArgumentException("Invalid IP address: " + ipAddress);
    }


    // Converts BigInteger to Ip address String
    public static String BigIntToIpString(BigInteger ipNbr)
    {
            int shiftSize = 8;
        
            BigInteger mask = new BigInteger("FF", 16);

            BigInteger[] arr = new BigInteger[4];

            //Save each octet into BigInteger array starting from right to left
            for (int i = arr.length-1; i>=0; i--)
            {
                arr[i] = ipNbr.and(mask);

                // Bitshift over 8 for next Ip octet
                ipNbr = ipNbr.shiftRight(shiftSize);
            }

            // Construct Ip address String
            StringBuffer buf = new StringBuffer();
            for (int j=0; j<arr.length; j++)
            {
                buf.append(arr[j].toString());
            
                if(j+1<arr.length)
                {
                    buf.append(".");
                }
            }

            return buf.toString();
    }
    
    public static String getSubnet(String subnetMask, String gateway)
    {
    	String subnet = "";
    	IpRange ipRange = new IpRange();
    	if (ipRange.isValid(subnetMask) == false) return subnet;
    	if (ipRange.isValid(gateway) == false) return subnet;
    	
    	BigInteger bigIntSubnetMask;
    	BigInteger bigIntGateway;
    	try {
    		bigIntSubnetMask = StringIpToBigInt(subnetMask);
    		bigIntGateway = StringIpToBigInt(gateway);
    	} catch (IllegalArgumentException e) {
    		return subnet;
    	}
    	
    	BigInteger bitIntSubnet = bigIntSubnetMask.and(bigIntGateway);
    	
    	subnet = BigIntToIpString(bitIntSubnet);
    	
    	return subnet;
    }
}
