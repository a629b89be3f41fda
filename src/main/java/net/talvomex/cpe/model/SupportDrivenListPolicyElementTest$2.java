/*
 * Test schema element whose list support data comes from an XML string held in memory.
 * loadListSupportData parses that string and returns its root element, and usingSupportData
 * reports support data as in use.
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

final class SupportDrivenListPolicyElementTest$2 extends ComplexTypeElement {
	final String supportXml;
	final SupportDrivenListPolicyElementTest test;

	SupportDrivenListPolicyElementTest$2(SupportDrivenListPolicyElementTest test, Element element, SchemaHeader header,
		FactoryFactory factory, String name, String supportXml) {
		super(element, header, factory, name);
		this.test = test;
		this.supportXml = supportXml;
	}

	public Element loadListSupportData(ListPolicyElement parent) throws IOException {
        Element supportDataRoot = null;
        try {
        	// Parses the stored supportXml anew on each call; the parent argument is ignored.
        	Document jdomDoc = XmlUtil.parseWithDefaultEncoding(supportXml);
	        supportDataRoot = jdomDoc.getRootElement();
        } catch (JDOMException e) {
        	// Turns a parse failure into the IOException this method declares, carrying over only
        	// the message text.
        	throw new IOException(e.getMessage());
        }
        return supportDataRoot;
	}
	
	/**
	 * Returns true regardless of supportXml or any other state.
	 */
	public boolean usingSupportData() { return true; }
}
