/*
 * Writes a policy tree as XML text and adds attributes meant for display: a label on each non-root
 * composite element and choice, a list-row marker and ordinal on rows of lists, and a translated
 * label beside each attribute. Each composite element pushes its own ElementAttributeBundle onto
 * the base class's bundle stack before its children are visited and pops it afterwards. Whatever
 * the bundle holds by then is appended to the element: its attributes into the opening tag, and
 * its child elements between the tags.
 */
package net.talvomex.cpe.model;

import java.util.Arrays;
import java.util.Iterator;

import net.talvomex.util.XmlUtil;

import org.jdom.Namespace;

public class XmlPrintingSerializationVisitor extends DefaultXmlSerializationVisitor {

	public XmlPrintingSerializationVisitor( Policy domPolicy ) {
		super( domPolicy );
	}

	public XmlPrintingSerializationVisitor( Namespace namespace ) {
		super( namespace );
	}

	/**
	 * Serializes only what getDisplayableElements returns, not every element, by handing it to the
	 * base-class overload.
	 */
	protected void visitChildrenOfPolicyElement( PolicyElement policyElement ) {
		visitChildrenOfPolicyElement( policyElement.getDisplayableElements() );
	}
	
	public void visit( CompositePolicyElement compositePolicyElement ) {
		StringBuffer eb = getElementOutputBuffer();

		ElementAttributeBundle thisBundle = new ElementAttributeBundle();
		// Pushed before any child is visited and popped only after the tag is closed, so the
		// bundle on top always belongs to the element being written.
		getBundleStack().push( thisBundle );
		String elementName = getElementName( compositePolicyElement );
		eb.append( "<" ).append( elementName );
		
		if ( ( compositePolicyElement.getParent() != null ) && ( compositePolicyElement.getParent() instanceof ListPolicyElement ) ) {
			ListPolicyElement lpe = (ListPolicyElement) compositePolicyElement.getParent();
			
			// For an element named Row this appends Row.isListRow='true'.
			eb.append( new StringBuffer().append( " " ).append( elementName ).append( ".isListRow='true'" ).toString() );
			
			if ( lpe.isOrderedList() ) {
				// The ordinal comes from the child TypeInstance named by the list's ordinal
				// attribute. If no such child exists, the ordinal attribute is left out.
				TypeInstance typeInstance = getTypeInstance( compositePolicyElement, lpe.getOrdinalAttributeName() );
				if ( typeInstance != null ) {
					eb.append( new StringBuffer().append( " " ).append( elementName ).append( ".ordinal='" )
							.append( typeInstance.renderValue().toString() ).append( "'" ).toString() );
				}
			}
		}
		// Root elements and elements whose text is empty get no label. The text is escaped with
		// XmlUtil.convertToXml and written as elementName.label.
		if ( ( compositePolicyElement.getParent() != null ) && ( compositePolicyElement.toString().length() > 0 ) ) {
			eb.append( new StringBuffer().append( " " ).append( elementName ).append( ".label" ).toString() )
					.append( getOpenValue() ).append( XmlUtil.convertToXml( compositePolicyElement.toString() ) )
					.append( getCloseValue() ).toString();
		}
		appendNamespace( compositePolicyElement, eb );
		
		visitChildrenOfPolicyElement( compositePolicyElement.getSchemaOrderIterator() );
		
		// Attributes gathered from the children are appended after the label and namespace, while
		// the opening tag is still unclosed.
		eb.append( thisBundle.attributes );
		// With no child elements the tag is self-closed. Otherwise the children are wrapped and a
		// newline follows the closing tag.
		if ( thisBundle.elements.length() == 0 ) {
			eb.append( " />" );
		} else {
			eb.append( " >" );
			eb.append( thisBundle.elements );
			eb.append( "</" ).append( elementName ).append( ">\n" );
		}
		getBundleStack().pop();
	}

	/**
	 * Returns the TypeInstance within the CompositePolicyElement whose name matches the passed attributeName, or null if not found.
	 */
	private TypeInstance getTypeInstance( CompositePolicyElement compositePolicyElement, String attributeName ) {
		// Linear scan in which the first TypeInstance with a matching name wins. Elements of any
		// other type are skipped.
		for ( Iterator iter = compositePolicyElement.getElements(); iter.hasNext(); ) {
			Object o = iter.next();
			if ( o instanceof TypeInstance ) {
				TypeInstance tie = (TypeInstance) o;
				if ( tie.getName().equals( attributeName ) ) {
					return tie;
				}
			} 
		}
		return null;
	}

	public void visit( ChoicePolicyElement choicePolicyElement ) {
		StringBuffer ab = getAttributeOutputBuffer();
		
		PolicyElement parent = choicePolicyElement.getParent();
		PolicyElement selected = choicePolicyElement.getSelected();
		// With parent Auth and selected Basic the attribute name is Auth.Basic.label. With nothing
		// selected it is Auth.label.
		String suffix = ( selected != null ? new StringBuffer().append( "." ).append( selected.getName() ).toString() : "" );
		
		if ( parent != null ) {
			ab.append( " " ).append( new StringBuffer().append( parent.getName() ).append( suffix ).append( ".label" ).toString() );
			ab.append( getOpenValue() ).append( XmlUtil.convertToXml( choicePolicyElement.toString() ) ).append( getCloseValue() ).toString();			
		}
		// The label attribute is written before the base class serializes the choice itself.
		super.visit( choicePolicyElement );
	}
	

	public void visit( TypeInstance typeInstance ) {
		StringBuffer ab = getAttributeOutputBuffer();
		// These three labels are written regardless of shouldBeSerialized and never get a separate
		// label attribute.
		if ( ( Arrays.asList( new String[] { "PolicyBase.name.label", "PolicyBase.version.label", "PolicyBase.schema-version.label" } ) ).contains( typeInstance.getLabel() ) ) {
			ab.append( " " ).append( typeInstance.getName() )
					.append( getOpenValue() ).append( XmlUtil.convertToXml( typeInstance.renderValue().toString() ) ).append( getCloseValue() ).toString();
		} else if ( shouldBeSerialized( typeInstance ) ) {
			ab.append( " " ).append( typeInstance.getName() ).append( getOpenValue() ).append( XmlUtil.convertToXml( typeInstance.renderValue().toString() ) )
					.append( getCloseValue() ).toString();
			// A label attribute named parentName.attrName.label, holding getLabel, is added only
			// when a non-empty ".label" translation exists.
			if ( typeInstance.getOptionalI18nValue( ".label" ).length() > 0 ) {
				ab.append( " " ).append( new StringBuffer().append( typeInstance.getParent().getName() ).append( 
						"." ).append( typeInstance.getName() ).append( ".label" ).toString() ).append( getOpenValue() ).append(
						XmlUtil.convertToXml( typeInstance.getLabel() ) ).append( getCloseValue() ).toString();
			}
		}
	}

	/** Returns true if the TypeInstance should be serialized (rendered in XML). Hidden TypeInstances are not serialized. */
	protected boolean shouldBeSerialized( TypeInstance typeInstance ) {
		// Subclasses may override this hook to change which attributes are written.
		return !typeInstance.isHidden();
	}

}
