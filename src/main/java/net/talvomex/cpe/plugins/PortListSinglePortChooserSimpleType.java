/*
 * Schema simple type whose instances are PortListSinglePortChooserTypeInstance objects, so the
 * inherited external chooser only offers attributes whose parent holds a lone SinglePort child.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class PortListSinglePortChooserSimpleType extends ExternalLacAndLinkSimpleType
{

    /**
     * @param simpleTypeDef
     * @param header
     */
    public PortListSinglePortChooserSimpleType(Element simpleTypeDef, SchemaHeader header)
    {
        super(simpleTypeDef, header);
    }

    /**
     * @see net.talvomex.cpe.type.SimpleType#createTypeInstance(PolicyElement,
     *      ComplexTypeAttribute, String, String)
     */
    public TypeInstance createTypeInstance(PolicyElement aParent,
            ComplexTypeAttribute cta, String complexTypeName,
            String instancePrefix) throws InvalidSchemaException
    {
        // instancePrefix is not used; each new instance is added to the inherited instances list
        // before it is returned.
        PortListSinglePortChooserTypeInstance ti = new PortListSinglePortChooserTypeInstance(
                aParent, cta, complexTypeName);

        instances.add(ti);
        return ti;
    }
}
