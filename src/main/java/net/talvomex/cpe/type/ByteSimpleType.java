package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/***
 * This class represents a "simple" byte type that based on the
 *  W3C schema byte type.
 * @see IntSimpleType
 * @see LongSimpleType
 *
 */
public class ByteSimpleType extends LongSimpleType
{

    public ByteSimpleType() {}

    public ByteSimpleType(Element typeNode, SchemaHeader header) throws InvalidSchemaException {
        super(typeNode, header);
    }

    /***
     * The basic byte type has a range of
     *  at least byte(-128) to
     *  at most byte(127)
     */
    protected long getDefaultMinValue() {
        return Byte.MIN_VALUE;
    }

    /***
     * @see #getDefaultMinValue()
     */
    protected long getDefaultMaxValue() {
        return Byte.MAX_VALUE;
    }

}
