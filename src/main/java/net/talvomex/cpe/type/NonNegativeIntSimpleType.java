/*
 * Long type whose fallback range is 0 to Long.MAX_VALUE. The implicit default stays 0, since min
 * is not above zero.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class NonNegativeIntSimpleType extends LongSimpleType
{

	public NonNegativeIntSimpleType() {}

	public NonNegativeIntSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException
	{
		super(element, header);
	}

	protected long getDefaultMinValue()
	{
		return 0;
	}
	
	protected long getDefaultMaxValue()
	{
		return Long.MAX_VALUE;
	}

}
