/*
 * Restricts the inherited long-valued type to the range 0 through 255 by overriding both default
 * bounds, while both constructors defer to LongSimpleType.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * unsignedByte as defined in the xs namespace.
 */
public class UnsignedByteSimpleType extends LongSimpleType {

    public UnsignedByteSimpleType() {
    }

    public UnsignedByteSimpleType(Element simpleType, SchemaHeader header) throws InvalidSchemaException {
        super(simpleType, header);
    }

    protected long getDefaultMinValue() {
        return 0;
    }

    protected long getDefaultMaxValue() {
        return 255L;
    }
}
