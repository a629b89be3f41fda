/*
 * Shared base for number types. It reads the guiOverrideComponent attribute, looks up bound facets
 * with defaults and rejects facets it does not support. It also turns stored values into rendering
 * values, falling back when a value is not numeric. Subclasses supply the numeric conversion
 * through getNumericRenderingValue.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public abstract class NumericSimpleType extends SimpleType
{
	/**
	 * Null when built without an element or when the attribute is absent.
	 */
	protected String guiOverrideComponent;

	public NumericSimpleType() {}

	public NumericSimpleType(Element simpleTypeElement, SchemaHeader header) throws InvalidSchemaException
	{
		super(simpleTypeElement, header);
		this.guiOverrideComponent = CmlUtils.getCpeAttribute("guiOverrideComponent", simpleTypeElement, header);
	}

	//---------------------------------------------------------------------------
	protected String getElementValue(Element el, String elName, String defaultValue)
	{
		// The child is looked up in the element's own namespace. When present its value attribute
		// is returned; when absent, the default string.
		Element maxVal = el.getChild(elName, el.getNamespace());
		if (maxVal == null)
		{
			return defaultValue;
		}
		else
		{
			return maxVal.getAttributeValue("value");
		}
	}

	//---------------------------------------------------------------------------
	protected String getElementValue(Element el, String elName, double defaultValue)
	{
		return getElementValue(el, elName, Double.toString(defaultValue));
	}

	//---------------------------------------------------------------------------
	protected String getElementValue(Element el, String elName, long defaultValue)
	{
		// The long default is formatted as decimal: Long.MAX_VALUE gives "9223372036854775807".
		return getElementValue(el, elName, Long.toString(defaultValue));
	}

	//---------------------------------------------------------------------------
	protected void checkForUnsupported(Element el, String attrName) throws InvalidSchemaException
	{
		// The mere presence of the child element rejects the schema.
		Element attr = el.getChild(attrName, el.getNamespace());
		if (attr != null)
		{
			throw new InvalidSchemaException("The '" + attrName + "' attribute is not supported in CPE");
		}
	}

	//---------------------------------------------------------------------------
	public final Object getRenderingValue(Object obj)
	{
		try
		{
			// A NumberFormatException from the subclass conversion falls back on the plain
			// rendering value.
			return getNumericRenderingValue(obj);
		}
		catch (NumberFormatException e)
		{
			return super.getRenderingValue(obj);
		}
	}

	//---------------------------------------------------------------------------
	protected Object getNumericRenderingValue(Object obj)
	{
		return super.getRenderingValue(obj);
	}
}
