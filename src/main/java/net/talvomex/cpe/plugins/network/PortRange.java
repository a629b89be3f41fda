/*
 * Port pair parsed from "start-end" text. Any missing or non-numeric side is held as -1, so blank
 * fields come back as empty strings.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.StringUtil;

/**
 * This class represents a port range item. This requires some special processing from the
 * standard string handling since all of the information could be missing.
 */
public class PortRange
{
	private static final String SEPERATOR = "-";
	private final int startPort;
	private final int endPort;

	public PortRange(String schemaValue)
	{
		// Uses indexes 0 and 1 of the split result for the start and end.
		String[] portPair = StringUtil.splitTwoPartString(schemaValue, SEPERATOR);
		startPort = stringToInt(portPair[0]);
		endPort = stringToInt(portPair[1]);
	}

	public PortRange(String startPort, String endPort)
	{
		// Both constructors share one parse path; for example, ("80", "") becomes "80-", giving
		// start 80 and end -1.
		this(startPort + SEPERATOR + endPort);
	}

	private int stringToInt(String value)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			// The -1 marker later maps back to "" in intToString.
			return -1;
		}
	}

	private String intToString(int value)
	{
		if (value == -1) return "";
		return Integer.toString(value);
	}

	public String getStartPort()
	{
		return intToString(startPort);
	}

	public String getEndPort()
	{
		return intToString(endPort);
	}

	public boolean equals(Object object)
	{
		if (!(object instanceof PortRange)) return false;

		PortRange portRange = (PortRange) object;
		return startPort == portRange.startPort && endPort == portRange.endPort;
	}

	public int hashCode()
	{
		int hash = 17;
		hash = 37*hash + startPort;
		hash = 37*hash + endPort;
		return hash;
	}

	public String toString()
	{
		// When both sides are missing, the result is "" rather than a lone "-".
		if (startPort == -1 && endPort == -1) return "";

		// For example, start 80 with a missing end gives "80-".
		String schemaValue = intToString(startPort);
		String end = intToString(endPort);
		schemaValue += SEPERATOR + end;
		return schemaValue;
	}
}
