/*
 * IP address simple type whose instances are created as PolicywideUniqueTypeInstance objects
 * instead of the default instance class, while parsing and validation are inherited unchanged from
 * IpSimpleType.
 */
package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.PolicywideUniqueTypeInstance;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.IpSimpleType;

import org.jdom.Element;

public class UniqueIpSimpleType extends IpSimpleType
{
    public UniqueIpSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public
    TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException {
        // Only the parent element, the attribute definition and the complex type name reach the
        // new instance.
        return new PolicywideUniqueTypeInstance(aParent, cta, complexTypeName);
    }
}
