package net.talvomex.cpe.schema;

import java.util.List;

import net.talvomex.cpe.model.PolicyElement;

/**
 * This class represents an XML schema component of type <code>group</code>.
 * <code>Group</code>s are a series of <code>Field</code>s (similar to a
 * <code>ComplexType</code>), as well as being able to contain a series of
 * <code>Sequence</code>s, <code>Choice</code>s and/or <code>Group</code>s.
 */
public interface Group extends GroupComponent
{
    /**
     * This method creates a <code>List</code> of <code>PolicyElement</code>s
     * from a <code>Group</code>.
     *
     * @param policyObject Parent policy element
     * @param nesting Current nesting depth
     *
     * @return a <code>List</code> of <code>PolicyElement</code>s
     */
    List createElements(PolicyElement policyObject, String nesting);


    /**
     * This method returns the name of the <code>Group</code>.
     *
     * @return the name of the <code>Group</code>
     */
    String getName();
}
