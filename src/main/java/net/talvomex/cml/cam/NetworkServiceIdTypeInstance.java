package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * TypeInstance that installs the NetworkServicesProcessor Listener on its
 * DOM attribute and removes it again on dispose.
 *
 */
public class NetworkServiceIdTypeInstance extends TypeInstance
{
    private PolicyDomListener listener = null;

    /**
     * Ctor
     */
    public NetworkServiceIdTypeInstance(PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName) {
        super(aParent, anAttribute, containingComplexTypeName); 
        installListener();
    }

    private void installListener()
    {
        // attribute.type must be a NetworkServiceIdSimpleType or the cast throws. Every instance
        // of that type gets the same shared listener.
        listener = ((NetworkServiceIdSimpleType)attribute.type).getNetworkServicesProcessorListener();
        this.getPolicyDomAttribute().addListListener(listener);
    }

    /**
     * Performs the default TypeInstance dispose and augments it by removing the listeners from the
     * DOM.
     */
    public void dispose()
    {
        // Removes the listener from this attribute only; other rows keep it.
        getPolicyDomAttribute().removeListener(listener);
        listener = null;
        super.dispose();
    }
}
