/*
 * Long type whose fallback range is Long.MIN_VALUE to 0. The implicit default stays 0, since max
 * is not below zero.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class NonPositiveIntSimpleType extends LongSimpleType
{

	public NonPositiveIntSimpleType() {}

	public NonPositiveIntSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException
	{
		super(element, header);
	}

	protected long getDefaultMinValue()
	{
		return Long.MIN_VALUE;
	}
	
	protected long getDefaultMaxValue()
	{
		return 0;
	}
}
