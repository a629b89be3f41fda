package net.talvomex.cpe.model;

import org.jdom.Namespace;

/**
 * Leaves out anything flagged shouldNotEmitXml. For lists and composites the return comes before
 * super.visit, so nothing below them is visited either.
 */
public class XmlSerializationVisitor extends DefaultXmlSerializationVisitor 
{
public XmlSerializationVisitor( Policy domPolicy ) { super( domPolicy ); }
public XmlSerializationVisitor( Namespace namespace ) { super( namespace ); }
public void visit( ListPolicyElement listPolicyElement )
{
	// shouldNotEmitXml used to hide stuff we don't want dumped into XML
	if ( listPolicyElement.shouldNotEmitXml() ) return;
	super.visit( listPolicyElement );
}
protected boolean shouldBeSerialized( TypeInstance typeInstance )
{
	// shouldNotEmitXml used to hide stuff we don't want dumped into XML
	return ( !typeInstance.shouldNotEmitXml() );
}
public void visit( CompositePolicyElement compositePolicyElement )
{
	// shouldNotEmitXml used to hide stuff we don't want dumped into XML
	if ( compositePolicyElement.shouldNotEmitXml() ) return;
	super.visit( compositePolicyElement );
}
}
