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
 * Filter implementation which checks for IP addresses or {@link IpComposite}.
 * To create an instance of this class simply call {@link DefaultIPAddressFilterUI#getFilter()}.
 * 
 * @see FilterUI#restoreFilter(Element)
 * @see Filter#toElement()
 * @see IpComponentFactory
 */
public class DefaultIPAddressFilter extends AbstractFilter implements IPAddressFilter {

    IpComposite composite;

    public DefaultIPAddressFilter(String filterViewName) {
        // Starts with an empty composite; components are added with addIpComponent.
        this(filterViewName, new IpComposite());
    }

    /**
     * Creates a {@link IPAddressFilter} which checks whether an IP address
     * is contained in the IP composite.
     * 
     * @param filterViewName view name for the filter
     * @param composite the IP composite
     * 
     * @see FilterUI#getName()
     */
    public DefaultIPAddressFilter(String filterViewName, IpComposite composite) {
        super(filterViewName);
        this.composite = composite;
    }

    /**
     * Recreates an IP address filter.
     * 
     * @param element XML document interpreted by the filter UI
     * 
     * @see DefaultIPAddressFilterUI#restoreFilter(Element)
     */
    public DefaultIPAddressFilter(Element element) {
        super(element);
        this.composite = new IpComposite();

        // Each "ip" child holds one component in the string form written by toElement. An entry
        // whose parse throws IOException is skipped, so the restored filter can hold fewer
        // components than were saved.
        List ips = element.getChildren("ip");

        for (Iterator it = ips.iterator(); it.hasNext();) {
            try {
                Element ipElem = (Element) it.next();
                String comp = ipElem.getAttributeValue("component");
                this.composite.add(IpComponentFactory.newInstance().parse(comp));
            } catch (IOException e) {}
        }
    }

    /**
     * @param data {@link IpComponent} or {@link BigInteger}
     * @return true if <code>data</code> is contained in the {@link IpComposite}
     * 
     * @see net.talvomex.gui.table.filter.Filter#filter(java.lang.Object)
     * @see net.talvomex.gui.table.filter.DefaultIPAddressFilterUI#getFilter()
     */
    public boolean filter(Object data) {
        Object o;

        // A BigInteger is treated as a single address. Any other value must be an IpComponent, or
        // the cast throws ClassCastException.
        if (data instanceof BigInteger)
            o = new SingleIpComponent((BigInteger) data);
        else
            o = (IpComponent) data;

        return this.composite.contains((IpComponent) o);
    }

    public void addIpComponent(IpComponent comp) {
        this.composite.add(comp);
    }

    /**
     * Returns the filter's own composite, so changing it changes what the filter accepts.
     */
    public IpComposite getIpComponent() {
        return this.composite;
    }

    public Element toElement() {
        Element filterElement = super.toElement();

        IpComponent comp = getIpComponent();

        // One "ip" child per component, using toString. That text must be parseable by
        // IpComponentFactory for the Element constructor to restore it.
        for (Iterator i=comp.iterator(); i.hasNext(); ) {
            IpComponent component = (IpComponent) i.next();
            Element ipComponentElement = new Element("ip");
            ipComponentElement.setAttribute("component", component.toString());
            filterElement.addContent(ipComponentElement);
        }

        return filterElement;
    }

}
