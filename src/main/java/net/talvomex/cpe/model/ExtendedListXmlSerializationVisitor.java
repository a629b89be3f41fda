/*
 * Serializes a composite policy element tree to XML, renaming one element and declaring a fixed
 * default namespace. The constructor records the target namespace and the old and new element
 * names. getElementName swaps in the new name only where a composite's name matches the old one.
 * appendNamespace writes the xmlns attribute from the stored namespace.
 */
package net.talvomex.cpe.model;

import org.jdom.Namespace;

public class ExtendedListXmlSerializationVisitor
        extends DefaultXmlSerializationVisitor {

    private Namespace destinationNamespace;
    private String sourceElementName;
    private String destinationElementName;

    public ExtendedListXmlSerializationVisitor (final Namespace namespace,
            final String oldElementName, final String newElementName) {
        // The superclass gets a null namespace, and appendNamespace below writes
        // destinationNamespace instead.
        super ((Namespace) null);

        destinationNamespace = namespace;
        sourceElementName = oldElementName;
        destinationElementName = newElementName;
    }

    protected String getElementName (CompositePolicyElement compositePE) {
        if ( compositePE.getName().equals (sourceElementName) ) {
            return destinationElementName;
        } else {
            return super.getElementName (compositePE);
        }

    }
	protected void appendNamespace (CompositePolicyElement compositePE, 
	        StringBuffer aBuf) {

	    // A namespace URI of "urn:x" appends " xmlns='urn:x'" to the buffer; the composite
	    // argument is ignored.
	    aBuf.append (" xmlns=\'"+ destinationNamespace.getURI()+ "\'" );
    }

}
