package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Data for xsd:unsignedShort Type.
 *
 */
public class UnsignedShortSimpleType extends LongSimpleType {

    /**
     * Constructor for unsignedShort type, with no restrictions applied.
     *
     */
    public UnsignedShortSimpleType() {
        super();
    }


    /**
     * Constructor used when creating this type from an XML schema.
     *
     * @param element the xsd:simpleType element which is the root of this type
     *               definition
     * @param header the root schema
     * @throws InvalidSchemaException
     */
    public UnsignedShortSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException {
        super(element, header);
    }


    /**
     * Default bounds for xsd:unsignedShort are 0 to 65535 (2^16 - 1).
     */
    protected long getDefaultMinValue() {
        return 0;
    }

    /**
     * The value is returned as a long because LongSimpleType works in longs. Subclasses narrow
     * only the bounds.
     */
    protected long getDefaultMaxValue() {
        return 65535L;
    }
}
