/*
 * List chooser type that differs from its base only in the instance it builds, an
 * UnusedNICChooserTypeInstance, which hides interface names already taken elsewhere in the same
 * mode configuration.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public final class UnusedNICChooserSimpleType extends ListAttributeChooserSimpleType
{
    public UnusedNICChooserSimpleType(Element simpleTypeDef, SchemaHeader header)
    {
        super(simpleTypeDef, header);
    }

    protected ListAttributeChooserTypeInstance constructTypeInstance(PolicyElement aParent,
                                                                     ComplexTypeAttribute cta,
                                                                     String complexTypeName)
    {
        return new UnusedNICChooserTypeInstance(aParent, cta, complexTypeName);
    }
}
