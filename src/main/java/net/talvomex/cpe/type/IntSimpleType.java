package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/***
 * This class represents a "simple" Tunable type that based on the
 *  W3C schema int type.
 * @see LongSimpleType
 */
public class IntSimpleType extends LongSimpleType
{

    public IntSimpleType() {}

    public IntSimpleType(Element typeNode, SchemaHeader header) throws InvalidSchemaException {
        super(typeNode, header);
    }

    /***
     * The basic int type has a range of
     *  at least int(-2147483648) to
     *  at most int(2147483647)
     */
    protected long getDefaultMinValue() {
        return Integer.MIN_VALUE;
    }

    /***
     * @see #getDefaultMinValue()
     */
    protected long getDefaultMaxValue() {
        return Integer.MAX_VALUE;
    }

}
