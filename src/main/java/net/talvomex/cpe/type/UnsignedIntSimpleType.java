package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Data for xsd:unsignedInt Type.
 *
 */
public class UnsignedIntSimpleType extends LongSimpleType {

    /**
     * Constructor for unsignedInt type, with no restrictions applied.
     *
     */
    public UnsignedIntSimpleType() {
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
    public UnsignedIntSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException {
        super(element, header);
    }

    /**
     * Default bounds for xsd:unsignedInt are 0 to 4294967295 (2^32 - 1). The upper bound fits in a
     * long but not in an int.
     */
    protected long getDefaultMinValue() {
        return 0;
    }

    /**
     * The L suffix is required because 4294967295 is too large for an int literal.
     */
    protected long getDefaultMaxValue() {
        return 4294967295L;
    }
}
