package net.talvomex.gui.table.filter;

import java.io.IOException;
import java.util.Iterator;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpComposite;

import org.jdom.Element;

/**
 * Makes the filters of an IPAddressFilterUI: from the addresses the user entered and from a saved
 * filter element. Subclasses choose the filter class.
 *
 * @see DefaultIPAddressFilterFactory
 */
public abstract class IPAddressFilterFactory
{
    /**
     * Creates a filter that lets through the addresses of the composite.
     * @param filterName - the view name of the filter.
     * @param composite - the addresses and ranges to let through.
     * @return the new filter.
     */
    public abstract Filter createFilter(String filterName, IpComposite composite);

    /**
     * Creates a filter from an element written by an IP address filter: the "viewName" attribute
     * and one "ip" child per address or range, its "component" attribute in the form
     * {@link #parse(String)} reads.
     * @param filterElement - the saved filter.
     * @return the filter, made by {@link #createFilter(String, IpComposite)}.
     * @throws IOException if an address cannot be read.
     */
    public Filter createFilter(Element filterElement) throws IOException
    {
        IpComposite composite = new IpComposite();
        Iterator i = filterElement.getChildren("ip").iterator();
        while (i.hasNext())
        {
            Element ipElement = (Element) i.next();
            String text = ipElement.getAttributeValue("component");
            try
            {
                composite.add(IpComponentFactory.newInstance().parse(text));
            }
            catch (IllegalArgumentException e)
            {
                throw (IOException) new IOException(text).initCause(e);
            }
        }
        return createFilter(filterElement.getAttributeValue("viewName"), composite);
    }

    /**
     * Reads what the user typed: an address (10.0.0.1), a range (10.0.0.1-10.0.0.9), a network
     * (10.0.0.0/24 or 10.0.*) or several of them separated by commas.
     * @param text - the typed text.
     * @return the addresses, or <b>null</b> if the text holds none or cannot be read.
     */
    public IpComponent parse(String text)
    {
        IpComponent parsed;
        try
        {
            parsed = IpComponentFactory.newInstance().parse(text);
        }
        catch (IOException e)
        {
            return null;
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
        // The factory always answers with a composite; one entry stands for itself.
        Iterator i = parsed.iterator();
        if (!i.hasNext())
            return null;
        IpComponent first = (IpComponent) i.next();
        return i.hasNext() ? parsed : first;
    }
}
