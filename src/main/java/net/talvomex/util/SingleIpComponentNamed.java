/*
 * Single IP address with a mutable name attached. The name plays no part in equals, compareTo or
 * hashCode, which the parent bases on the address alone.
 */
package net.talvomex.util;

import java.math.BigInteger;

/**
 * A single IP address that carries a name.
 */
public class SingleIpComponentNamed extends SingleIpComponent
{
    protected String name;

    public SingleIpComponentNamed(BigInteger ipNbr, String theName)
    {
        super(ipNbr);
        name = theName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String theName)
    {
        name = theName;
    }
}
