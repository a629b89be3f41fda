/*
 * Schema simple type whose instances are PortListSingleSingleRangeChooserTypeInstance objects, so
 * the inherited chooser offers attributes whose parent holds a lone SinglePort or PortRange child.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class PortListSingleSingleRangeChooserSimpleType extends ExternalLacAndLinkSimpleType
{

    /**
     * @param simpleTypeDef
     * @param header
     */
    public PortListSingleSingleRangeChooserSimpleType(Element simpleTypeDef, SchemaHeader header)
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
        PortListSingleSingleRangeChooserTypeInstance ti = new PortListSingleSingleRangeChooserTypeInstance(
                aParent, cta, complexTypeName);

        instances.add(ti);
        return ti;
    }
}
