/*
 * Collects the address numbers of an IpComponent tree into two comma-separated strings, one for
 * ranges and one for single addresses. A composite forwards accept to each child, so nested ranges
 * and singles reach their own buffer. The buffers are never cleared, so a reused instance appends
 * to its earlier results.
 */
package net.talvomex.util;

import java.util.Iterator;

public class IpComponentSqlVisitor implements IpComponentVisitor
{
  StringBuffer rangeBuffer = new StringBuffer();
  StringBuffer singleBuffer = new StringBuffer();
  
  public void visitIpRangeComponent(IpRangeComponent range)
  {
    if (rangeBuffer.length() > 0) rangeBuffer.append(", ");
    
    Iterator i = range.iterator();
    // The range iterator yields start and then end, so this builds "start AND end", e.g.
    // "3405803776 AND 3405804031".
    rangeBuffer.append(((SingleIpComponent)i.next()).getBigInteger());
    rangeBuffer.append(" AND ");
    rangeBuffer.append(((SingleIpComponent)i.next()).getBigInteger());
  }
  
  public void visitSingleIpComponent(SingleIpComponent single)
  {
    if (singleBuffer.length() > 0) singleBuffer.append(", ");
    
    singleBuffer.append(single.getBigInteger());
    
  }
  
  public void visitIpComposite(IpComposite composite)
  {    
    Iterator i = composite.iterator();
    
    while (i.hasNext())
      ((IpComponent)i.next()).accept(this);
    
  }
  
  public String getRange()
  {
    return rangeBuffer.toString();
  }
  
  public String getSingle()
  {
    return singleBuffer.toString();
  }
}
