/*
 * Long type whose fallback range is every value up to -1. This range applies where the schema
 * gives no inclusive bounds.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class NegativeIntSimpleType extends LongSimpleType
{
	public NegativeIntSimpleType() {}

	public NegativeIntSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException
	{
		super(element, header);
	}

	protected long getDefaultMinValue()
	{
		return Long.MIN_VALUE;
	}
	
	protected long getDefaultMaxValue()
	{
		return -1;
	}
}
