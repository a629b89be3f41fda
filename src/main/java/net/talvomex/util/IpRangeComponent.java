/*
 * Holds an inclusive IP range as two SingleIpComponent bounds, swapped on construction so start
 * never exceeds end. Its iterator yields only the two bounds, which contains, equals and
 * IpComponentSqlVisitor rely on, while each walks every address in between. add ignores its
 * argument, so a range stays a leaf of the composite tree, and accept hands the whole range to the
 * visitor's range method.
 */
package net.talvomex.util;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *  Implementation of IpComponent ( Composite Pattern )
 *  Represents a range of IP addresses.  These can be
 *  nested with any instance of IpComposite or other IpRangeComponents.
 */
public class IpRangeComponent implements IpComponent
{
  SingleIpComponent start;
  SingleIpComponent end;
  
  
  class IpRangeIterator implements Iterator
  {
    /**
     * Counts bounds returned: 0 gives start, 1 gives end, 2 means exhausted.
     */
    int next = 0;
    
    public boolean hasNext()
    {
      return next < 2;
    }
    
    public Object next()
    {
      if (next == 0)
      {
        next++;
        return start;
      }
      
      if (next == 1)
      {
        next++;
        return end;
      }
     
      else
        throw new NoSuchElementException();
    }
    
    public void remove()
    {
      throw new UnsupportedOperationException("Method remove() not yet implemented.");
    }
  }
  
  public IpRangeComponent(BigInteger aStart, BigInteger aEnd)
  {
    this(new SingleIpComponent(aStart), new SingleIpComponent(aEnd));
  }
  
  public IpRangeComponent(SingleIpComponent aStart, SingleIpComponent aEnd)
  {
    start = aStart;
    end   = aEnd;
    
    if (start.getBigInteger().compareTo(end.getBigInteger()) > 0)
    {
      start = aEnd;
      end   = aStart;
    }
  }
  
  /**
   * @param component the component whose addresses are checked
   * @return true if every single address in the component lies within this range
   */
  public boolean contains(IpComponent component)
  {
    Iterator i = component.iterator();
    
    while (i.hasNext())
    {
      IpComponent subComp = (IpComponent)i.next();
      if (subComp instanceof SingleIpComponent)
      {
        SingleIpComponent single = (SingleIpComponent)subComp;
        if ((single.compareTo(start) >= 0) && (single.compareTo(end) <= 0))
         continue;
        else
          return false;
      }
      
      // A non-single child is checked recursively through its own iterator; for a range that means
      // testing both of its bounds, which suffices because its start <= end.
      if (!contains(subComp))
        return false;    
    }
    
    return true;  
  }
    
  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    int result = 17;
    result = 37 * result + start.hashCode();
    result = 37 * result + end.hashCode();
    return result;
  }
  
  public boolean equals(Object obj)
  {
    if(this == obj) return true;
    // Two ranges are equal when their stored bounds are equal, so bounds given in either order
    // compare equal after the swap.
    if( (obj instanceof IpRangeComponent) && (obj != null) )
    {
      IpRangeComponent ipRangeObj = (IpRangeComponent)obj;
      Iterator rangeIter = ipRangeObj.iterator();
      Object startIpObj = rangeIter.next();
      Object endIpObj = rangeIter.next();
      
      if(startIpObj instanceof SingleIpComponent && endIpObj instanceof SingleIpComponent && 
      start.equals(startIpObj) && end.equals(endIpObj))
      {
        return true;
      }
      return false;
    }
    return false;
  }
  
  /**
   * Does nothing: a range takes no children.
   */
  public void add(IpComponent component)
  {   
  }

  public Iterator iterator()
  {
    return new IpRangeIterator();
  }
  
  public String toString()
  {
    return new StringBuffer().append(IpConversion.toIp(start.getBigInteger())).append("-").append(IpConversion.toIp(end.getBigInteger())).toString();      
  }

  public void accept(IpComponentVisitor visitor)
  {
    visitor.visitIpRangeComponent(this);
  }

  public void each(IpComponentVisitor ipComponentVisitor)
  {
     BigInteger lastIp = end.getBigInteger();

     // Visits every address from start to end inclusive, creating a new SingleIpComponent for
     // each; a /24 range gives 256 visits.
     BigInteger currentIp = start.getBigInteger();
     while (currentIp.compareTo(lastIp) <= 0)
     {
        SingleIpComponent comp = new SingleIpComponent(currentIp);
        ipComponentVisitor.visitSingleIpComponent(comp);
        currentIp = currentIp.add(BigInteger.ONE);
     }
  }
  
   public static void main(String[] args) throws Exception
   {
      IpComponent c = IpComponentFactory.newInstance().parse("203.0.113.0-203.0.113.255");
      IpRangeComponent comp = (IpRangeComponent)c.iterator().next();
      
      // For the range parsed above this prints 3405803776 3405804031, that is 203*2^24 + 113*2^8
      // and the same plus 255.
      System.out.println(comp.start.getBigInteger() + " " + comp.end.getBigInteger());
   }

}
