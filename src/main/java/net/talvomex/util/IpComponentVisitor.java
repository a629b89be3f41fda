package net.talvomex.util;

/**
 * Visitor over the kinds of IpComponent.
 */
public interface IpComponentVisitor {

    /**
     * @param range a range of addresses
     */
    void visitIpRangeComponent(IpRangeComponent range);

    /**
     * @param single one address
     */
    void visitSingleIpComponent(SingleIpComponent single);

    /**
     * @param composite a composite of other components
     */
    void visitIpComposite(IpComposite composite);
}
