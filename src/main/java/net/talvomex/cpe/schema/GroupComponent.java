package net.talvomex.cpe.schema;

import java.util.List;

import net.talvomex.cpe.model.PolicyElement;

/**
 * This is the base interface for the schema components that make up a
 * <code>Group</code> in the XML schema. This is a very minimal interface.
 */
public interface GroupComponent
{
    /**
     * This method creates a <code>List</code> of <code>PolicyElement</code>s
     * from this component.
     *
     * @param parent The parent <code>PolicyElement</code> whose field we will
     *        populate.
     * @param name The name to assign to the top level
     *             <code>PolicyElement</code>.
     *
     * @return a <code>List</code> of <code>PolicyElement</code>s
     *
     * @throws InvalidSchemaException if anything goes wrong with the schema
     */
    List createElements(PolicyElement parent, String name)
            throws InvalidSchemaException;


    /**
     * This method returns the <code>GroupComponent</code> within the passed
     * <code>compareTo</code> object that matches the receiving
     * <code>GroupComponent</code>.
     *
     * @param compareTo A <code>GroupComponent</code> by which to match the
     *        receiving <code>GroupComponent</code>.
     *
     * @return the <code>GroupComponent</code> within the parametrized
     *         <code>GroupComponent</code> that matches the receiving
     *         <code>GroupComponent</code>
     */
    GroupComponent getMatchingGroupComponent(GroupComponent compareTo);
}
