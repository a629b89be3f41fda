/*
 * Test double that builds a SchemaHeader through the superclass's no-argument constructor and
 * passes on any InvalidSchemaException it throws.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

class MockSchemaHeader extends SchemaHeader
{
	public MockSchemaHeader() throws InvalidSchemaException
	{
		super();
	}
}
