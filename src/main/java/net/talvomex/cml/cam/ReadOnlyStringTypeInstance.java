/*
 * Plain type instance for read-only strings that adds nothing beyond keeping its parent element
 * and detaching its listener on dispose.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class ReadOnlyStringTypeInstance extends TypeInstance
{
    PolicyDomListener theListener = null;
    PolicyElement parentElement = null;

    public ReadOnlyStringTypeInstance(PolicyElement aParent,  ComplexTypeAttribute anAttribute,
                       String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
        parentElement = aParent;
    }

    public void dispose()
    {
        // The listener is removed from the DOM attribute before the superclass releases the
        // instance.
        getPolicyDomAttribute().removeListener(theListener);
        theListener = null;

        super.dispose();
    }
}
