package net.talvomex.cpe.model;

import org.jdom.Namespace;

/**
 * An XML serialization visitor that leaves out censored elements and
 * elements that should not be emitted.
 * <p>
 * Censored optional attributes are left out; censored required attributes
 * are written with their type's default value.
 *
 */
public class CensoredXmlSerializationVisitor extends XmlSerializationVisitor {
    public CensoredXmlSerializationVisitor(Policy policy) {
        super(policy);
    }

    public CensoredXmlSerializationVisitor(Namespace namespace) {
        super(namespace);
    }

    /**
     * Returning here skips the whole subtree under the list, not just the list element.
     */
    public void visit(ListPolicyElement listPolicyElement) {
        // If the element can not be reached
        if (listPolicyElement.shouldCensorXml() ||
                listPolicyElement.shouldNotEmitXml()) {
            // Break visitation
            return;
        }
        // Move on 
        super.visit(listPolicyElement);
    }

    public void visit(CompositePolicyElement compositePolicyElement) {
        // If the element can not be reached
        if (compositePolicyElement.shouldCensorXml() ||
                compositePolicyElement.shouldNotEmitXml()) {
            // Break visitation
            return;
        }
        // Move on 
        super.visit(compositePolicyElement);
    }

    /**
     * && binds tighter than ||, so this reads (optional and censored) or not emitted. A censored
     * required attribute is still written, with its default value.
     */
    protected boolean shouldBeSerialized(TypeInstance ti) {
        // When this instance is optional and censored, or not emitted
        if (ti.attribute.isOptional() && ti.shouldCensorXml() ||
                ti.shouldNotEmitXml()) {
            // This does not serialize
            return false;
        }
        // Move on
        return true;
    }

    /**
     * A null default becomes an empty string so the required attribute is still present.
     */
    protected String getXmlValue(TypeInstance ti) {
        // When the instance should be serialized with default data
        if (shouldSerializeDefaultValue(ti)) {
            // If the default value is null
            if (ti.attribute.type.getDefaultValue() == null) {
                // Return an empty string
                return "";
            } else {
                // Return the toString from the default value
                return ti.attribute.type.getDefaultValue().toString();
            }
        }
        // Returns regularly
        return ti.getXmlValue();
    }

    /**
     * The required counterpart of the optional-and-censored exclusion in shouldBeSerialized.
     */
    protected boolean shouldSerializeDefaultValue(TypeInstance ti) {
        // Verify whether the default data should be loaded
        return ((!ti.attribute.isOptional()) && ti.shouldCensorXml());
    }
}
