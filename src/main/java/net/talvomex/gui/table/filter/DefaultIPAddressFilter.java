package net.talvomex.gui.table.filter;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpComposite;
import net.talvomex.util.SingleIpComponent;

import org.jdom.Element;

/**
 * The DefaultIPAddressFilter filters a table on the IP addresses contained
 * in an IpComposite.
 */
public class DefaultIPAddressFilter extends AbstractFilter implements IPAddressFilter
{

    IpComposite composite;
    
    /**
     * Constructs a new DefaultIPAddressFilter with an empty composite.
     * @param filterViewName - the filtered view name.
     */	
    public DefaultIPAddressFilter(String filterViewName)
    {
        this(filterViewName, new IpComposite());
    }
	/**
	 * Constructs a new DefaultIPAddressFilter.
	 * @param filterViewName - the filtered view name.
	 * @param composite - the composite created.
	 */
	public DefaultIPAddressFilter(String filterViewName, IpComposite composite)
	{
	    super(filterViewName);
	    // The composite is kept by reference, so the caller's later changes to it change which
	    // rows pass.
	    this.composite = composite;
	}
	   
	/**
	 * Constructs a new DefaultIPAddressFilter from an element, <br />
	 * which may be obtained by calling filter.filter.toElement() for a concrete DefaultIPAddressFilter.
	 * @param element - well formed JDOM element
     * @see net.talvomex.gui.table.filter.Filter#toElement()
	 */
	public DefaultIPAddressFilter(Element element)
	{
	    super(element);
	    this.composite = new IpComposite();
		// Each "ip" child carries a component string in the form produced by toElement(). Entries
		// the parser rejects with IOException are dropped rather than failing the whole filter.
		List ips = element.getChildren("ip");
		for (Iterator it = ips.iterator(); it.hasNext();)
        {
            try
            {                
                Element ipElem = (Element)it.next();
                String comp = ipElem.getAttributeValue("component");
                this.composite.add(IpComponentFactory.newInstance().parse(comp));
            }
            catch(IOException e)
            {
                // components that cannot be parsed are skipped
            }
        }
	}

	/**
	 * @see net.talvomex.gui.table.filter.Filter#filter(java.lang.Object)
	 */
    public boolean filter(Object data)
    {
        IpComponent o;
        // Raw BigInteger cell values are wrapped as a single address. Any other value must already
        // be an IpComponent, or the cast throws ClassCastException.
        if(data instanceof BigInteger)
        {
          o  = new SingleIpComponent((BigInteger)data);
        }
        else
        {
            o = (IpComponent)data;
        }
        return this.composite.contains(o);
    }
    
	/** 
	 * @see net.talvomex.gui.table.filter.IPAddressFilter#addIpComponent(net.talvomex.util.IpComponent)
	 */
    public void addIpComponent(IpComponent comp)
    {
        this.composite.add(comp);       
    }
	/** 
	 * @see net.talvomex.gui.table.filter.IPAddressFilter#getIpComponent()
	 */
    public IpComposite getIpComponent()
    {
        // Returns the live composite, so adding to it changes this filter.
        return this.composite;
    }

    public Element toElement()
    {
        Element filterElement = super.toElement();
        IpComponent comp = getIpComponent();
        for (Iterator i = comp.iterator(); i.hasNext();)
        {
            IpComponent component = (IpComponent)i.next();
            Element ipComponentElement = new Element("ip");
            // Each component's toString() must be text the IpComponentFactory parser accepts, or
            // that entry is lost on reload.
            ipComponentElement.setAttribute("component", component.toString());
            filterElement.addContent(ipComponentElement);
        }
        return filterElement;

    }
}
