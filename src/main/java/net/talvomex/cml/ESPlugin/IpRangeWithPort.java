package net.talvomex.cml.ESPlugin;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validator for lists of address:port entries separated by commas or newlines. The address is one
 * IPv4 address or a dash range.
 */
public class IpRangeWithPort {

	/**
	 * Each character is its own delimiter, so empty entries such as ",," are skipped.
	 */
	private static String delimiter = ",\n";
	private static String REGEX_IP = "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$";

	/*
	 * Iterate through buffer and verify everything.
	 */

	public boolean isValid(String buffer) {

		StringTokenizer st = new StringTokenizer(buffer, delimiter);

		// Based on whether we are parsing a range ip
		// or single ip
		boolean validIpEntry = false;
		// ALL and ANY are always accepted
		if (buffer.trim().equalsIgnoreCase("ALL")
				|| buffer.trim().equalsIgnoreCase("ANY"))
			return true;

		// else, split everything up and check each entry

		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();

			// Look for the addr/port type delimiter
			int colonIndex = token.indexOf(":");
			// check to see if a dash appears before the colon
			int dashIndex = token.indexOf("-");
			// Every entry needs a port; one missing colon fails the whole list.
			if (colonIndex == -1)
				return false;

			// Take out the portion of text up to the colon
			String element = token.substring(0, colonIndex).trim();

			// A leading dash is not a range, so isValidElement rejects it.
			if (dashIndex > 0) {
				// A dash after the colon falls in the port and is rejected.
				if (dashIndex > element.length())
					return false;
				
				validIpEntry = isValidDashDelimitedRange(element,dashIndex);
			} else {
				validIpEntry = isValidElement(element);
			}

			if (!validIpEntry)
				return false;

			// Now for the port...
			String portEntry = token.substring(colonIndex + 1, token.length());
			int portNumber;
			try {
				portNumber = Integer.parseInt(portEntry);
			} catch (NumberFormatException nfe) {
				return false;
			}

			if (portNumber < 1 || portNumber > 65535)
				return false;
		}

		return true;
	}
	
	public boolean isValidDashDelimitedRange(String element, int dashIndex)
	{
		if (element.length() < 1)
			return false;

		String firstIp = element.substring(0, dashIndex).trim();
		if (!isValidElement(firstIp))
			return false;

		String secondIp = element.substring(dashIndex + 1).trim();
		if (!isValidElement(secondIp))
			return false;

		// A reversed range fails; equal ends are allowed.
		if (IpConversion.StringIpToBigInt(firstIp).longValue() > IpConversion
				.StringIpToBigInt(secondIp).longValue())
			return false;
		
		return true;
	}
	
	public boolean isValidElement(String element)
	{
		if (element.length() < 1)
			return false;
		
		Pattern regexPattern = Pattern.compile(REGEX_IP);
		Matcher regexMatch = regexPattern.matcher(element);

		// The pattern checks only shape, one to three digits per octet. Any
		// IllegalArgumentException from the conversion counts as invalid.
		if (regexMatch.find() && regexMatch.groupCount() == 4) 
		{
			try {
				// Conversion fails for addresses out of range
				IpConversion.StringIpToBigInt(element);
				return true;
			} catch (java.lang.IllegalArgumentException iae) {
				return false;
			}
		}
		else
			return false;
		
	}
}
