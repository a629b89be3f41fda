/*
 * List chooser type whose only change from its base is the instance it builds. That instance drops
 * any value already used by a sibling element of the same name, keeping this attribute's own
 * current value.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public final class UniqueValueListAttributeChooserSimpleType extends ListAttributeChooserSimpleType
{
    public UniqueValueListAttributeChooserSimpleType(Element simpleTypeDef, SchemaHeader header)
    {
        super(simpleTypeDef, header);
    }

    /**
     * Returns a fresh instance on each call, built from the same three arguments.
     */
    protected ListAttributeChooserTypeInstance constructTypeInstance(PolicyElement aParent,
                                                                     ComplexTypeAttribute cta,
                                                                     String complexTypeName)
    {
        return new UniqueValueListAttributeChooserTypeInstance(aParent, cta, complexTypeName);
    }
}
