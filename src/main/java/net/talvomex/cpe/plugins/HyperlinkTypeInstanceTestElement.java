/*
 * A package-private final ComplexTypeElement subclass. It hands its schema element, header,
 * factory and parent name straight to the superclass and also stores the HyperlinkTypeInstanceTest
 * that created it.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.FactoryFactory;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Complex type element used by HyperlinkTypeInstanceTest
 */
final class HyperlinkTypeInstanceTestElement extends ComplexTypeElement
{
    private final HyperlinkTypeInstanceTest owner;

    /**
     * Constructs the test element
     */
    HyperlinkTypeInstanceTestElement( HyperlinkTypeInstanceTest owner, Element elementElement,
            SchemaHeader schemaHeader, FactoryFactory factoryFactory, String parentQName )
    {
        super( elementElement, schemaHeader, factoryFactory, parentQName );
        this.owner = owner;
    }
}
