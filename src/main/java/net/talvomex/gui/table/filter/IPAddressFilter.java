package net.talvomex.gui.table.filter;

import net.talvomex.util.IpComposite;

/**
 * A filter on IP addresses: it lets through the addresses of a set of addresses and ranges.
 */
public interface IPAddressFilter extends Filter
{
    /**
     * @return the addresses and ranges the filter lets through.
     */
    public IpComposite getIpComponent();
}
