/*
 * Long type whose fallback range is 1 to Long.MAX_VALUE. An explicit minInclusive or maxInclusive
 * in the schema replaces these bounds rather than narrowing them.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class PositiveIntSimpleType extends LongSimpleType
{
	
	public PositiveIntSimpleType() {}

	public PositiveIntSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException
	{
		super(element, header);
	}

	protected long getDefaultMinValue()
	{
		return 1;
	}
	
	protected long getDefaultMaxValue()
	{
		return Long.MAX_VALUE;
	}

}
