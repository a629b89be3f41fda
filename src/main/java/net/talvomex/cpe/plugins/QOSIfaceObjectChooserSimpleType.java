/*
 * List-attribute chooser type whose instances are QOSIfaceObjectChooserTypeInstance objects,
 * supplied to the inherited ListAttributeChooserSimpleType through constructTypeInstance.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class QOSIfaceObjectChooserSimpleType extends ListAttributeChooserSimpleType
{

    public QOSIfaceObjectChooserSimpleType(Element simpleTypeDef, SchemaHeader header)
    {
        super(simpleTypeDef, header);
    }

    protected ListAttributeChooserTypeInstance constructTypeInstance( PolicyElement aParent,
                                                                      ComplexTypeAttribute cta,
                                                                      String complexTypeName)
    {
        // The instance prefix is not passed on; only the parent, attribute and complex type name
        // are used.
        return new QOSIfaceObjectChooserTypeInstance(aParent, cta, complexTypeName);
    }
}
