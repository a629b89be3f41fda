package net.talvomex.cpe.schema;

import org.jdom.Element;

/**
 * Customizes XML Schema ComplexTypes.
 */
public interface ComplexTypeCustomizer {
    /**
     * Adds parsing associated with the named complexType.
     * @param element <complexType> XML Element that is being parsed.
     * @param schemaHeader Describes the current release and version schema being parsed.
     */
    public void customizeComplexType(Element element, SchemaHeader schemaHeader);
}
