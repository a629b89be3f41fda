/*
 * Defines a ComplexTypeElement subclass that keeps the HyperlinkTypeInstanceTest it was built
 * with, and passes the element, header, factory and name unchanged to its parent constructor.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.FactoryFactory;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

final class HyperlinkTypeInstanceTest$1 extends ComplexTypeElement {

    final HyperlinkTypeInstanceTest test;
    
    HyperlinkTypeInstanceTest$1(HyperlinkTypeInstanceTest test, Element element, SchemaHeader header, FactoryFactory factory, String name) {
        super(element, header, factory, name);
        // This is set only after super returns, so code that runs inside the parent constructor
        // still sees test as null.
        this.test = test;
    }
}
