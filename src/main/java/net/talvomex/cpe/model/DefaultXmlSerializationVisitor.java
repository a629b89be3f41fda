/*
 * Serializes a policy tree into an XML string by visiting its elements. Each composite pushes an
 * ElementAttributeBundle so that its attribute children and element children write into separate
 * buffers. It then writes its tag, attributes and nested elements into the parent's element
 * buffer; with an empty stack, output goes straight to xmlBuffer. Visiting a Policy also inserts
 * namespace and schema-location attributes into the root tag and appends the category list. The
 * Policy constructor serializes immediately; with the others, accept must be called before
 * getXmlString.
 */
package net.talvomex.cpe.model;

import java.util.Stack;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.view.VisitorAdapter;

import org.jdom.Attribute;
import org.jdom.Namespace;

public class DefaultXmlSerializationVisitor extends VisitorAdapter
{
	public static final char SINGLE_QUOTE = '\'';
	public static final char DOUBLE_QUOTE = '"';

	public DefaultXmlSerializationVisitor(Policy policy)
	{
		this(policy.getNamespace());
		policy.accept(this);
	}

	public DefaultXmlSerializationVisitor(Namespace defaultNs)
	{
		defaultNamespace = defaultNs;
	}

	/**
	 * These constructors leave defaultNamespace null, so every composite writes an explicit xmlns.
	 * DOUBLE_QUOTE gives openValue =" and closeValue ".
	 */
	public DefaultXmlSerializationVisitor(char quoteChar)
	{
		this("" + quoteChar);
	}

	public DefaultXmlSerializationVisitor(String quoteString)
	{
		this.openValue = "=" + quoteString;
		this.closeValue = quoteString;
	}

	public String getXmlString()
	{
		return xmlBuffer.toString();
	}

	public String getOpenValue()
	{
		return openValue;
	}
	
	public Stack getBundleStack()
	{
		return bundleStack;
	}
	
	public String getCloseValue()
	{
		return closeValue;
	}
	
	public void visit(ChoicePolicyElement cpe)
	{
		// A mixed choice writes nothing; otherwise only the selected alternative is written.
		if (cpe.isMixed())
			return;
		cpe.getSelected().accept(this);
	}

	public void visit(LinkPolicyElement lpe)
	{
	}

	public void visit(ListPolicyElement list)
	{
		visitChildrenOfPolicyElement(list);
	}

	public void visit(Policy policy)
	{
		// The schema version is updated before anything is written.
		policy.updateSchemaVersion();
		if (defaultNamespace == null)
			defaultNamespace = policy.getNamespace();
		ElementAttributeBundle bundle = new ElementAttributeBundle();
		bundleStack.push(bundle);
		policy.getRootPolicyElement().accept(this);
		xmlBuffer.append(bundle.elements);
		// Add in the required schema-instance and namespace attributes
		int pos = xmlBuffer.indexOf(">");
		if (xmlBuffer.charAt(pos - 1) == '/')
			pos--;
		xmlBuffer.insert(pos, getAdditionalAttributes(policy));
		// Add in the categoryList
		xmlBuffer.append(policy.getCategoryList().toXml());

		bundleStack.pop();
	}

	private String getAdditionalAttributes(Policy policy)
	{
		Attribute schemaLocation = policy.getSchemaLocation();
		StringBuffer buf = new StringBuffer(" ");
		buf.append(formatNamespaceForDocument(policy.getNamespace()));
		if (schemaLocation != null)
		{
			buf.append(' ');
			buf.append(formatNamespaceForDocument(schemaLocation.getNamespace()));
			buf.append(getAttributeXml(schemaLocation));
		}
		return buf.toString();
	}

	private String getAttributeXml(Attribute attr)
	{
		return new StringBuffer(" ").append(attr.getQualifiedName()).append(openValue).append(attr.getValue())
				.append(closeValue).toString();
	}

	private String formatNamespaceForDocument(Namespace ns)
	{
		StringBuffer buf = new StringBuffer("xmlns");
		if (!ns.getPrefix().equals(""))
			buf.append(':').append(ns.getPrefix());
		buf.append(openValue).append(ns.getURI()).append(closeValue);
		return buf.toString();
	}

	public void visit(TypeInstance instance)
	{
		StringBuffer buf = getAttributeOutputBuffer();
		// Writes name="value" into the attribute buffer of the innermost open composite.
		if (shouldBeSerialized(instance))
		{
			buf.append(" ").append(instance.getName()).append(openValue).append(getXmlValue(instance)).append(
					closeValue).toString();
		}
	}

	protected String getXmlValue(TypeInstance instance)
	{
		return instance.getXmlValue();
	}

	protected boolean shouldBeSerialized(TypeInstance instance)
	{
		return true;
	}

	public void visit(CompositePolicyElement cpe)
	{
		StringBuffer buf = getElementOutputBuffer();
		ElementAttributeBundle bundle = new ElementAttributeBundle();
		bundleStack.push(bundle);
		String name = getElementName(cpe);
		buf.append("<").append(name);
		appendNamespace(cpe, buf);
		// Children are visited in schema order, and their attributes fill the bundle before the
		// start tag is closed.
		visitChildrenOfPolicyElement(cpe.getSchemaOrderIterator());
		buf.append(bundle.attributes);
		// A composite with no element children becomes a self-closing tag.
		if (bundle.elements.length() == 0)
			buf.append(" />");
		else
		{
			buf.append(" >");
			buf.append(bundle.elements);
			buf.append("</").append(name).append(">\n");
		}

		bundleStack.pop();
	}

	protected String getElementName(CompositePolicyElement cpe)
	{
		return cpe.getName();
	}

	protected void appendNamespace(CompositePolicyElement cpe, StringBuffer buf)
	{
		ComplexTypeElement complexType = cpe.getComplexTypeElement();
		// An xmlns is written only when the element's namespace differs from the default.
		if ((defaultNamespace == null) || !defaultNamespace.equals(complexType.getNamespace()))
			buf.append(" xmlns").append(openValue).append(complexType.getNamespace().getURI()).append(closeValue);
	}

	protected StringBuffer getAttributeOutputBuffer()
	{
		if (bundleStack.isEmpty())
			return xmlBuffer;
		return ((ElementAttributeBundle) bundleStack.peek()).attributes;
	}

	protected StringBuffer getElementOutputBuffer()
	{
		if (bundleStack.isEmpty())
			return xmlBuffer;
		return ((ElementAttributeBundle) bundleStack.peek()).elements;
	}

	protected static class ElementAttributeBundle
	{
		public final StringBuffer elements = new StringBuffer();
		public final StringBuffer attributes = new StringBuffer();
	}

	private Namespace defaultNamespace;
	private StringBuffer xmlBuffer = new StringBuffer();
	private Stack bundleStack = new Stack();
	/**
	 * Single quotes are used unless a quote constructor changes them.
	 */
	private String openValue = "='";
	private String closeValue = "'";
}
