/*
 * Creates and looks up AttributeGroup objects through SchemaComponentFactory's template hooks,
 * keyed by group name. It passes its FactoryFactory into every group so that nested references
 * resolve through the same factories. The name-only hook makes a placeholder, which templateInit
 * later completes with the definition.
 */
package net.talvomex.cpe.schema;

import org.jdom.Element;

public class AttributeGroupFactory extends SchemaComponentFactory {
    private FactoryFactory ff;

    public AttributeGroup create(Element element, SchemaHeader header) throws InvalidSchemaException {
        return (AttributeGroup) internalCreate(element, header);
    }

    public AttributeGroup getGroup(String ref) {
        return (AttributeGroup) internalGetType(ref);
    }

    public AttributeGroupFactory(FactoryFactory _ff) {
        ff = _ff;
    }

    protected Object templateCreate(Element definition, SchemaHeader header) throws InvalidSchemaException {
        return new AttributeGroup(definition, ff, header);
    }

    protected Object templateCreate(String name) {
        return new AttributeGroup(name);
    }

    protected void templateInit(Element definition, SchemaHeader header, Object schemaComponent) throws InvalidSchemaException {
        ((AttributeGroup) schemaComponent).init(definition, ff, header);
    }

    protected String templateGetKey(Object obj) {
        return ((AttributeGroup) obj).getName();
    }
}
