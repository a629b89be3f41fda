/*
 * Ties a schema simple type to AltNodeNICChooserTypeInstance: the schema element and header pass
 * unchanged to ExternalLacAndLinkSimpleType, and each createTypeInstance call builds one instance
 * from the parent, attribute and complex type name.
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
 */
public class AltNodeNICChooserSimpleType extends ExternalLacAndLinkSimpleType
{
    public AltNodeNICChooserSimpleType(Element simpleTypeDef, SchemaHeader header)
    {
        super(simpleTypeDef, header);
    }

    public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException
    {
        AltNodeNICChooserTypeInstance ti = new AltNodeNICChooserTypeInstance(aParent, cta, complexTypeName);
        // Each instance is added to the inherited instances collection and that same object is
        // returned.
        instances.add(ti);
        return ti;
    }    
}
