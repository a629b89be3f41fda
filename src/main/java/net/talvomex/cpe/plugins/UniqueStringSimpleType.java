/*
 * Regular-expression string type that creates UniqueTypeInstance objects whose uniqueness scope
 * comes from the schema element's uniquenessScope attribute. An instance inside a newly added list
 * row gets its own scope, separate from instances in other rows.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.model.UniqueTypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;

import org.jdom.Element;

/**
 *  String which is unique within its uniqueness scope.
 */
public class UniqueStringSimpleType extends RegExSimpleType {
    /**
     * Attribute name read from the schema element in the CPE namespace.
     */
    public static final String UNIQUENESS_SCOPE = "uniquenessScope";

    private String uniquenessScope;

    public UniqueStringSimpleType(Element elt, SchemaHeader schemaHeader) {
        super(elt, schemaHeader);
        uniquenessScope = elt.getAttributeValue(UNIQUENESS_SCOPE, schemaHeader.getCpeNs());
    }

    public TypeInstance createTypeInstance(PolicyElement policyElement, ComplexTypeAttribute tia, String s, String s1)
        throws InvalidSchemaException {
        // The scope is worked out from each policy element, so instances of the same type can
        // differ depending on the row they are in.
        return new UniqueTypeInstance(policyElement, tia, s, getUniquenessScope(policyElement));
    }

    private String getUniquenessScope(PolicyElement element) {
        CompositePolicyElement parent = element.getParentListRowElement();
        // A scope of "users" becomes "addedusers" in an added row, so values in added rows are
        // compared only with those of other added rows and not with existing rows.
        if (parent != null && parent.isAddedRow()) {
            return "added" + uniquenessScope;
        }
        return uniquenessScope;
    }

}
