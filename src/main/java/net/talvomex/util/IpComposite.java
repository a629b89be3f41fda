/*
 * Holds IpComponent children in insertion order, duplicates kept, and reports containment when any
 * child does, so nested composites are searched recursively. each passes the visitor down to every
 * child, while accept visits only this composite. An empty composite contains nothing, prints as
 * an empty string and visits nothing.
 */
package net.talvomex.util;

import java.util.Iterator;
import java.util.LinkedList;

public class IpComposite implements IpComponent
{
    LinkedList list = new LinkedList();

    public boolean contains(IpComponent component)
    {
        for(Iterator i=list.iterator(); i.hasNext(); )
        {
            IpComponent comp = (IpComponent)i.next();
            if(comp.contains(component))
                return true;
        }
        return false;
    }

    public void add(IpComponent component)
    {
        list.add(component);
    }

    public Iterator iterator()
    {
        return list.iterator();
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        for(Iterator i=list.iterator(); i.hasNext(); )
        {
            buf.append(i.next().toString());
            // Separator goes only between items, e.g. three children print as "a, b, c".
            if(i.hasNext())
                buf.append(", ");
        }
        return buf.toString();
    }

    public void accept(IpComponentVisitor visitor)
    {
        visitor.visitIpComposite(this);    
    }

    public void each(IpComponentVisitor ipComponentVisitor)
    {
        for(Iterator i=list.iterator(); i.hasNext(); )
        {
            IpComponent comp = (IpComponent)i.next();
            comp.each(ipComponentVisitor);
        }
    }
}
