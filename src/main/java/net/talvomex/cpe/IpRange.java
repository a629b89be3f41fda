/*
 * Parses a hyphen-separated start-end pair of IPv4 addresses and compares, hashes and prints by
 * both ends.
 */
package net.talvomex.cpe;

import net.talvomex.util.IpVersion4Value;

public class IpRange {
    private final IpVersion4Value endIp;
    private final IpVersion4Value startIp;

    public IpRange(String range) {
    	String[] ips = StringUtil.splitTwoPartString(range, SEPERATOR);
        startIp = IpVersion4Value.stringToIpVersion4ValueValue(ips[0]);
        endIp = IpVersion4Value.stringToIpVersion4ValueValue(ips[1]);
    }

    public IpRange(String start, String end) {
    	this(start + SEPERATOR  + end);
	}
    
	/**
	 * Declared after the constructors, but as a compile-time constant it is already set when they
	 * run.
	 */
	private static final String SEPERATOR = "-";

	public IpVersion4Value getStartIp() {
        return startIp;
    }

    public IpVersion4Value getEndIp() {
        return endIp;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IpRange)) { return false; }
        IpRange eq = (IpRange) obj;
        return startIp.equals(eq.startIp) && endIp.equals(eq.endIp);
    }

    public int hashCode() {
        int result = 17;
        result = 37 * result + startIp.hashCode();
        result = 37 * result + endIp.hashCode();
        return result;
    }

    public String toString() {
        // Compares by reference with the shared EMPTY_IPV4_VALUE instance, so the empty string
        // comes back only when both ends are that very instance; otherwise the result is start,
        // hyphen, end.
        if      (startIp == IpVersion4Value.EMPTY_IPV4_VALUE && endIp == IpVersion4Value.EMPTY_IPV4_VALUE) { return ""; }
		else { return new StringBuffer(startIp.toString()).append(SEPERATOR).append(endIp.toString()).toString(); }
    }
    
}
