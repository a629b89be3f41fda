package net.talvomex.cpe.schema;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This customizer appends an attribute element named <code>testAttribute</code>
 * to all of the complex type elements. Not very useful, but it shows that the
 * customizer is being called.
 */
class TestCustomizer implements ComplexTypeCustomizer, SchemaStringConstants
{
    /**
     * Add the test attribute to the complex type element.
     * @param elem XSD complex type element
     * @param header Current schema header of the context
     */
    public void customizeComplexType(Element elem, SchemaHeader header)
    {
        // The attribute is created in the XML Schema namespace, so it is read like any other
        // attribute declaration of the type.
        Namespace ns = Namespace.getNamespace("http://www.w3.org/2001/XMLSchema");
        Element attrElem = new Element("attribute", ns);
        attrElem.setAttribute("name", "testAttribute");
        attrElem.setAttribute(
                "hidden",
                "true",
                Namespace.getNamespace("cpe", "http://schema.example/cml/cpe"));
        attrElem.setAttribute("type", "string");
        // This appends to the caller's element, so every complex type customized this way gains a
        // testAttribute declaration.
        elem.addContent(attrElem);
    }
}
