/*
 * Represents one IP address held as a BigInteger and acts as the leaf of the IpComponent
 * structure. Its iterator yields the address itself once, add does nothing, and visitors receive
 * visitSingleIpComponent. Ordering, equality and hashing all rest on the numeric address, and
 * toString renders it through IpConversion.
 */
package net.talvomex.util;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An IP represented as a class
 */
public class SingleIpComponent implements IpComponent, Comparable
{
    BigInteger ip;

    /**
     * One-shot iterator: the first next returns the enclosing address, and every later call throws
     * NoSuchElementException.
     */
    class SingleIpIterator implements Iterator
    {
	boolean nextCalled = false;

	public boolean hasNext()
	{
	    return nextCalled == false;
	}

	public Object next()
	{
	    if (nextCalled == false)
	    {
		nextCalled = true;
		return SingleIpComponent.this;
	    }
	    else throw new NoSuchElementException();
	}

	public void remove()
	{
	    throw new UnsupportedOperationException("Method remove() not yet implemented.");
	}
    }
    public SingleIpComponent(BigInteger ipNbr)
    {
	ip = ipNbr;
    }

    /**
     * @see Comparable#compareTo
     */
    public int compareTo(Object obj)
    {
        if (this == obj) return 0;
	// Any other kind of object ranks below a single address, so comparing this address with one
	// returns 1.
	if (!(obj instanceof SingleIpComponent)) return 1;
	SingleIpComponent single = (SingleIpComponent)obj;

        return getBigInteger().compareTo(single.getBigInteger());
    }

    /**
     * True only when every element the other component iterates over compares equal to this
     * address. A component whose iterator yields nothing also gives true.
     */
    public boolean contains(IpComponent component)
    {
        Iterator it = component.iterator();

        while (it.hasNext())
        {
            IpComponent comp = (IpComponent)it.next();

            if (this.compareTo(comp) != 0) return false;
        }
        return true;
    }

    public void add(IpComponent component)
    {
    // a single address holds no other components
    }

    public BigInteger getBigInteger()
    {
	return ip;
    }

    public Iterator iterator()
    {
	return new SingleIpIterator();
    }

    public String toString()
    {
	return IpConversion.toIp(getBigInteger());
    }

    public boolean equals(Object obj)
    {
	if (this == obj) return true;
	if ( !(obj instanceof SingleIpComponent)) return false;
	return compareTo(obj) == 0;
    }

    /**
     * Derived from the BigInteger alone, which matches equals, since equals compares the addresses
     * numerically.
     */
    public int hashCode()
    {
	int result = 17;
        result = 37 * result + ip.hashCode();
      	return result;
    }

    public void accept(IpComponentVisitor visitor)
    {
	visitor.visitSingleIpComponent(this);
    }

    public void each(IpComponentVisitor ipComponentVisitor) {
        ipComponentVisitor.visitSingleIpComponent(this);
    }
}
