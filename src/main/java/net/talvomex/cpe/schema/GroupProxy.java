package net.talvomex.cpe.schema;

import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;

import org.jdom.Element;

/**
 * <code>GroupProxy</code> is a delegation of behavior meant to multiplex the
 * schema objects used to represent a group. The use of a proxy reflects the
 * nature of circular references that can be made within the XML schema. For
 * example, you may create a Group, <code>#foo</code> where, among other
 * components, it has a GroupReference to Group <code>#bar</code> where
 * <code>#bar</code> had a groupReferece to <code>#foo</code>. The proxy class
 * thus allows the creation of empty placeholder Group objects without allowing
 * the usage of those objects prior to actually initializing them from the
 * Group in the XML schema.
 */
public class GroupProxy implements Group
{
    /** Reference to delegate of group information. */
    private Group delegate;

    /**
     * Create a <code>GroupProxy</code> with the specified name.
     *
     * @param name Name of the group being defined
     */
    public GroupProxy(String name)
    {
        // delegate stays null until init(), and that null is what the assert methods test.
        this.delegateName = name;
    }

    /**
     * Build the delegate group from the passed element; its name must match
     * the name of this proxy.
     */
    public void init(Element element, String nesting, FactoryFactory ff,
                     SchemaHeader header)
    {
        // A proxy can be initialized only once.
        assertNotInitialized();

        /* Create Group and delegate to it */
        this.delegate = UnnamedGroupFactory.create(element, nesting, ff, header);

        /* Make sure we have the right one */
        if (!this.delegate.getName().equals(this.delegateName)) {
            // For example, proxy "foo" given an element defining "bar" fails with both names in
            // the message.
            String actualName = this.delegate.getName();
            // Clearing the delegate leaves the proxy uninitialized, so later calls report that
            // instead of using the wrong group.
            this.delegate = null;
            throw new InvalidSchemaException(
                    I18n.getEx(
                            "BadSchema.NameMismatch",
                            delegateName,
                            actualName));
        }
    }


    public List createElements(PolicyElement policyObject, String nesting)
            throws InvalidSchemaException
    {
        // Using the proxy before init throws instead of returning partial data.
        assertInitialized();
        return this.delegate.createElements(policyObject, nesting);
    }


    public String getName()
    {
        assertInitialized();
        return this.delegate.getName();
    }


    public GroupComponent getMatchingGroupComponent(
            GroupComponent compareTo)
    {
        assertInitialized();
        return this.delegate.getMatchingGroupComponent(compareTo);
    }


    /**
     * Throw if the delegate has not been initialized yet.
     */
    private void assertInitialized() throws InvalidSchemaException
    {
        if (delegate == null) {
            throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.GroupNotInitialized", delegateName));
        }
    }


    /**
     * Throw if the delegate has already been initialized.
     */
    private void assertNotInitialized() throws InvalidSchemaException
    {
        if (delegate != null) {
            throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.GroupAlreadyInitialized",
                               delegateName));
        }
    }

    /** Name of the group this proxy stands for. */
    private String delegateName;
}
