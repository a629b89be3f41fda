/*
 * Builds a schema attribute group from an XML Schema definition element and expands it into type
 * instances for a policy element. Children in the header's schema namespace are read in document
 * order. Each attribute becomes a ComplexTypeAttribute, and each attributeGroup reference is
 * resolved through the factory, so groups can nest. A group is either parsed at construction or
 * created by name and completed later by init. Schema errors during setup are stored rather than
 * thrown, and they surface when createTypeInstances runs.
 */
package net.talvomex.cpe.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;

import org.jdom.Element;
import org.jdom.Namespace;

public class AttributeGroup implements AttributeGroupComponent, SchemaStringConstants {
    /**
     * Holds ComplexTypeAttribute and nested AttributeGroup entries in document order. Both kinds
     * are cast to AttributeGroupComponent when instances are created.
     */
    private List attributes = new ArrayList(0);
    private SchemaHeader header;
    private String name;
    /**
     * Set by finishInit even when parsing failed. It makes a second init call fail.
     */
    private boolean initialized = false;
    private FactoryFactory ff;
    /**
     * The first schema error met during setup. When it is set, createTypeInstances rethrows it
     * instead of building anything.
     */
    private InvalidSchemaException unsupported;

    /**
     * Eager path: the name is read from the definition and the children are parsed right away.
     */
    public AttributeGroup(Element definition, FactoryFactory ff, SchemaHeader header) {
        this.header = header;
        this.ff = ff;
        name = getAttributeGroupNameFromDefinition(definition);
        finishInit(definition);
    }

    /**
     * Placeholder path: only the name is known, and the group stays uninitialized until init
     * supplies the definition.
     */
    public AttributeGroup(String name) {
        this.name = name;
    }

    /**
     * Any failure here, including a repeated call or a name mismatch, goes into unsupported rather
     * than to the caller.
     */
    public void init(Element definition, FactoryFactory ff, SchemaHeader header) {
        try {
            assertNotInitialized();
            this.header = header;
            this.ff = ff;
            String nameFromDefinition = header.getNameForDefinition(definition);
            // A placeholder named "addr" that is given a definition named "address" records a
            // mismatch and is never parsed.
            if (!nameFromDefinition.equals(name)) {
                throw new InvalidSchemaException(I18n.getEx("BadSchema.NameMismatch", name, nameFromDefinition));
            }
            finishInit(definition);
        } catch (InvalidSchemaException e) {
            // I18n note: entire exception is I18n'd.
            unsupported = e;
        }
    }

    private void finishInit(Element definition) throws InvalidSchemaException {
        try {
            Namespace ns = header.getNs();
            Iterator attributeIterator = definition.getChildren().iterator();
            while (attributeIterator.hasNext()) {
                Element element = (Element)attributeIterator.next();
                // Children outside the schema namespace are ignored, as are schema children other
                // than attribute and attributeGroup.
                if (element.getNamespace().equals(ns)) {
                    if (element.getName().equals("attribute")) {
                        ComplexTypeAttribute attribute = new ComplexTypeAttribute(element, header, ff);
                        attributes.add(attribute);
                    } else if (element.getName().equals("attributeGroup")) {
                        String ref = header.translateTypeReference(element.getAttributeValue("ref"));
                        AttributeGroup group = ff.agFactory().getGroup(ref);
                        attributes.add(group);
                    }
                }
            }
        } catch (InvalidSchemaException e) {
            unsupported = e;
        }
        // Reached even after a caught error, so the group counts as initialized whether or not
        // parsing succeeded.
        initialized = true;
    }

    private String getAttributeGroupNameFromDefinition(Element agElement) {
        return header.getNameForDefinition(agElement, "attributeGroup");
    }

    public List createTypeInstances(
            PolicyElement parent, String policyElementName, final String elementXPath)
            throws InvalidSchemaException {
        // The stored error takes precedence, so a placeholder whose init failed reports that
        // failure rather than "not initialized".
        if (unsupported != null) {
            // I18n note: entire exception is I18n'd.
            throw unsupported;
        }
        assertInitialized();
        List result = new ArrayList(attributes.size());
        Iterator elementIterator = attributes.iterator();
        while (elementIterator.hasNext()) {
            AttributeGroupComponent element = (AttributeGroupComponent)elementIterator.next();
            // Each component adds its own list, so nested groups are expanded depth-first in
            // document order.
            result.addAll(
                    element.createTypeInstances(parent, policyElementName, elementXPath));
        }
        return result;

    }

    public String getName() {
        return name;
    }

    /**
     * Matches on the Java class name of the attribute's type, not its schema name. Only direct
     * attributes are checked, not those in nested groups.
     */
    public ComplexTypeAttribute getFirstAttributeOfSimpleType(String type) {
        Iterator attributeIterator = attributes.iterator();
        while (attributeIterator.hasNext()) {
            Object element = attributeIterator.next();
            if (element instanceof ComplexTypeAttribute) {
                if (type.equals(
                        ((ComplexTypeAttribute)element).type.getClass().getName()))
                    return (ComplexTypeAttribute)element;
            }
        }
        return null;
    }

    public ComplexTypeAttribute getFirstAttributeOfSchemaType(String schemaType) {
        Iterator attributeIterator = attributes.iterator();
        while (attributeIterator.hasNext()) {
            Object element = attributeIterator.next();
            if (element instanceof ComplexTypeAttribute) {
                if (isAttributeOfType((ComplexTypeAttribute)element, schemaType, null)) {
                    return (ComplexTypeAttribute)element;
                }
            }
        }
        return null;
    }

    public ComplexTypeAttribute getFirstAttributeOfSchemaType(String schemaType1, String schemaType2) {
        ComplexTypeAttribute attr;
        if ((attr = getFirstAttributeOfSchemaType(schemaType1)) == null) {
            attr = getFirstAttributeOfSchemaType(schemaType2);
        }
        return attr;
    }

    public ComplexTypeAttribute[] getAttributesOfSchemaType(String schemaType1, String schemaType2) {
        List arrayList = new ArrayList();
        Iterator attributeIterator = attributes.iterator();
        while (attributeIterator.hasNext()) {
            Object element = attributeIterator.next();
            if (element instanceof ComplexTypeAttribute) {
                if (isAttributeOfType((ComplexTypeAttribute)element, schemaType1, schemaType2)) {
                    arrayList.add(element);
                }
            }
        }
        return (ComplexTypeAttribute[])arrayList.toArray(new ComplexTypeAttribute[arrayList.size()]);
    }

    private boolean isAttributeOfType(ComplexTypeAttribute attr, String schemaType1, String schemaType2) {
        String nameFromDataType = attr.type.getName();
        // An unnamed type never matches. With schemaType2 null, only schemaType1 can match.
        if (nameFromDataType == null) return false;
        return nameFromDataType.equals(schemaType1) || nameFromDataType.equals(schemaType2);
    }

    private void assertInitialized() throws InvalidSchemaException {
        if (!initialized) {
            throw new InvalidSchemaException(I18n.getEx("BadSchema.AttributeGroupNotInitialized", name));
        }
    }

    private void assertNotInitialized() throws InvalidSchemaException {
        if (initialized) {
            throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.AttributeGroupAlreadyInitialized", getName()));
        }
    }

    /**
     * Equality and hash depend only on the ordered attribute list. Two groups with different names
     * but the same entries are equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AttributeGroup that = (AttributeGroup)o;
        if (attributes != null ? !attributes.equals(that.attributes) : that.attributes != null) return false;
        return true;
    }

    public int hashCode() {
        return (attributes != null ? attributes.hashCode() : 0);
    }
}
