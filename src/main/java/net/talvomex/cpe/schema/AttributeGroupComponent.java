/*
 * Lets attributes and nested attribute groups alike be expanded into lists of type instances for a
 * policy element.
 */
package net.talvomex.cpe.schema;

import java.util.List;

import net.talvomex.cpe.model.PolicyElement;

public interface AttributeGroupComponent {
    List createTypeInstances(PolicyElement parent, String policyElementName, final String elementXPath) throws InvalidSchemaException;
}
