package net.talvomex.cpe.domadapter;

import net.talvomex.cpe.model.PolicyElement;

/**
 * Base of the adapters that show the policy model to plug-ins through the DOM API
 * ({@link CompositePolicyElementDomAdapter} for elements, {@link TypeInstanceDomAdapter} for
 * attributes). Code that holds an adapter can reach the model element behind it.
 */
public abstract class PolicyElementDomAdapter {

    /**
     * @return the model element this adapter shows
     */
    public abstract PolicyElement getElement();
}
