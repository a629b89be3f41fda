package net.talvomex.util;

import java.util.Iterator;

/**
 * A set of IPv4 addresses (Composite pattern): a single address, a range, or a composite of
 * other components. toString() gives the text form that IpComponentFactory.parse reads back.
 *
 * @see IpComponentFactory
 * @see SingleIpComponent
 * @see IpRangeComponent
 * @see IpComposite
 */
public interface IpComponent {

    /**
     * @param component the addresses to look for
     * @return true if every address of the component is in this one
     */
    boolean contains(IpComponent component);

    /**
     * Adds a component to this one; only composites hold others.
     *
     * @param component the component to add
     */
    void add(IpComponent component);

    /**
     * @return an iterator over the parts of this component
     */
    Iterator iterator();

    /**
     * Calls the visitor's method for this kind of component (the visitor descends itself).
     *
     * @param visitor the visitor
     */
    void accept(IpComponentVisitor visitor);

    /**
     * Calls the visitor once for each single address in this component.
     *
     * @param visitor the visitor
     */
    void each(IpComponentVisitor visitor);
}
