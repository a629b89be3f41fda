/*
 * Ties a schema simple type to AddressListSingleRangeSNChooserTypeInstance, whose shouldInclude is
 * true only when the attribute's parent has exactly one child, named AnyAddress, SingleAddress,
 * AddressRange or AddressSubnet.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Extends ExternalLacAndLinkSimpleType and automatically selects the correct
 * choice instance to include in the GUI.
 * 
 */
public class AddressListSingleRangeSNChooserSimpleType extends ExternalLacAndLinkSimpleType
{
    public AddressListSingleRangeSNChooserSimpleType(Element simpleTypeDef, SchemaHeader header)
    {
        super(simpleTypeDef, header);
    }

    public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException
    {
        // Each call builds a new instance, adds it to the inherited instances collection and
        // returns that same object.
        AddressListSingleRangeSNChooserTypeInstance ti = new AddressListSingleRangeSNChooserTypeInstance(aParent, cta, complexTypeName);
        instances.add(ti);
        return ti;
    }    
}
