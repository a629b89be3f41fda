/*
 * Regular-expression string type whose instances are PolicywideUniqueTypeInstance objects, and
 * every one of them is given the same uniqueness scope, read once from the schema element.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.PolicywideUniqueTypeInstance;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;

import org.jdom.Element;

public class PolicywideUniqueStringSimpleType extends RegExSimpleType {
    private String uniquenessScope;

    public PolicywideUniqueStringSimpleType(Element elt, SchemaHeader schemaHeader) {
        super(elt, schemaHeader);
        // Read in the CPE namespace; JDOM returns null when the attribute is absent, so the scope
        // can be null.
        uniquenessScope = elt.getAttributeValue("uniquenessScope", schemaHeader.getCpeNs());
    }

    public TypeInstance createTypeInstance(PolicyElement policyElement, ComplexTypeAttribute tia, String s, String s1)
        throws InvalidSchemaException {
        // The scope comes from the schema and does not depend on where the policy element sits.
        return new PolicywideUniqueTypeInstance(policyElement, tia, s, uniquenessScope);
    }
}
