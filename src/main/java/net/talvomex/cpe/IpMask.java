/*
 * Parses text of the form address/mask into an IPv4 value and a mask string, and compares, hashes
 * and prints by both parts, so toString rebuilds the text from the parsed forms.
 */
package net.talvomex.cpe;

import net.talvomex.util.IpVersion4Value;

public class IpMask {
    private final IpVersion4Value ip;
    private final String mask;

    private static final String SEPERATOR = "/";

    public IpMask(String ip) {
        String[] ips = StringUtil.splitTwoPartString(ip, SEPERATOR);
        this.ip = IpVersion4Value.stringToIpVersion4ValueValue(ips[0]);
        mask = validateMask(ips[1]);
    }

    public IpMask(String ip, String masked) {
        // Joins the parts with the separator and reparses, so both constructors share one parsing
        // path.
        this(ip + SEPERATOR + masked);
    }

    public IpVersion4Value getIp() {
        return ip;
    }

    public String getMask() {
        return mask;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IpMask)) { return false; }
        IpMask eq = (IpMask) obj;
        return mask.equals(eq.mask) && ip.equals(eq.ip);
    }

    public int hashCode() {
        int result = 17;
        result = 37 * result + ip.hashCode();
        result = 37 * result + mask.hashCode();
        return result;
    }

    public String toString() {
        return ip + SEPERATOR +  mask ;
    }

    /**
     * A numeric mask is re-rendered from its int, so "024" becomes "24"; text that is not an int,
     * including a blank mask, becomes the empty string instead of throwing.
     */
    private String validateMask(String mask) {
        try {
            return Integer.toString(Integer.parseInt(mask));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
