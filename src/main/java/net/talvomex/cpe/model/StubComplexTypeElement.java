/*
 * Supplies list support data from an XML string given at construction. Each call to
 * loadListSupportData parses that string with the default encoding and returns its root element,
 * ignoring the calling list. usingSupportData always answers true.
 */
package net.talvomex.cpe.model;

import java.io.IOException;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.FactoryFactory;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

final class StubComplexTypeElement extends ComplexTypeElement {

    private final SupportDrivenListPolicyElementTest test;

    private final String supportXml;

    StubComplexTypeElement(SupportDrivenListPolicyElementTest test, Element typeElement,
            SchemaHeader schemaHeader, FactoryFactory policyElementFactory, String policyId, String xml) {
        super(typeElement, schemaHeader, policyElementFactory, policyId);
        this.test = test;
        this.supportXml = xml;
    }

    public Element loadListSupportData(ListPolicyElement callingPolicyElement) throws IOException {
        Document doc = null;
        try {
        	doc=XmlUtil.parseWithDefaultEncoding(supportXml);
        }
        catch( JDOMException e) {
            // The JDOM parse error is rethrown as an IOException that carries only its message,
            // without the cause, so the method keeps its declared exception type.
            throw new IOException(e.getMessage());
        }

        return doc.getRootElement();
    }

    public boolean usingSupportData() {
        return true;
    }
    

}
