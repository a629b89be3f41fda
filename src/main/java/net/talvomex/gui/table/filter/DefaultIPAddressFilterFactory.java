/*
 * Builds DefaultIPAddressFilter objects for callers that work through the IPAddressFilterFactory
 * type.
 */
package net.talvomex.gui.table.filter;

import net.talvomex.util.IpComposite;

/**
 * The DefaultIPAddressFilterFactory creates DefaultIPAddressFilters.
 */
public class DefaultIPAddressFilterFactory extends IPAddressFilterFactory
{
    /** 
     * @see net.talvomex.gui.table.filter.IPAddressFilterFactory#createFilter(java.lang.String, net.talvomex.util.IpComposite)
     */
    public Filter createFilter(String filterName, IpComposite composite)
    {
        // The filter keeps this same composite object, so components later added through
        // addIpComponent also appear in the caller's composite.
        return new DefaultIPAddressFilter(filterName, composite);
    }
    
}
