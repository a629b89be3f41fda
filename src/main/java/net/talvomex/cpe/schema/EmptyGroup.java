package net.talvomex.cpe.schema;

import java.util.Collections;
import java.util.List;

import net.talvomex.cpe.model.PolicyElement;

/**
 * EmptyGroup is a singular representation of the empty group. It returns an
 * empty List of elements, a <code>null</code> name, and no matching
 * <code>GroupComponent</code>.
 */
public class EmptyGroup implements Group
{
    /** The singular representation of the Empty <code>Group</code> */
    public static final EmptyGroup instance = new EmptyGroup();

    /**
     * Constructor to force singularity.
     */
    private EmptyGroup()
    {
        // The constructor is private, so instance is the only EmptyGroup and it can be compared by
        // reference.
        ;
    }


    /**
     * Returns a <code>List</code> of zero <code>PolicyElement</code>s.
     *
     * @param policyObject Parent policy element
     * @param nesting Current nesting depth
     *
     * @return List of policy elements
     */
    public List createElements(PolicyElement policyObject, String nesting)
            throws InvalidSchemaException
    {
        // Collections.EMPTY_LIST is a shared immutable list. Callers must copy it before adding
        // elements.
        return Collections.EMPTY_LIST;
    }


    /**
     * Returns a <code>null</code> since this is the unnamed group.
     *
     * @return name of the group, <code>null</code>
     */
    public String getName()
    {
        return null;
    }


    /**
     * The empty group never has a matching component.
     *
     * @return <code>null</code>
     */
    public GroupComponent getMatchingGroupComponent(GroupComponent compareTo)
    {
        // This returns null whatever compareTo is.
        return null;
    }
}
