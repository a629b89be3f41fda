/*
 * Chooser instance that offers an attribute only when the element owning it carries an Enabled
 * attribute whose value is "true".
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class QOSIfaceObjectChooserTypeInstance extends ListAttributeChooserTypeInstance
{

    public QOSIfaceObjectChooserTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
    }

    public boolean shouldInclude(PolicyDomAttribute attr)
    {
        // The comparison is exact and case-sensitive, so values such as "TRUE" or "1" exclude the
        // attribute.
        return getEnabledAttribute(attr).getValue().equals("true");
    }

    private PolicyDomAttribute getEnabledAttribute(PolicyDomAttribute attr)
    {
        PolicyDomElement parent = attr.getParent();

        return parent.getAttribute("Enabled");
    }

}
