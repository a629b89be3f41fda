/*
 * A listener that vetoes every removal and edit of a policy DOM element by throwing
 * PolicyDomVetoException, so the DOM's veto handling can be checked.
 */
package net.talvomex.cpe.model;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;

/**
 * Convenience class for testing PolicyDomVetoException.
 */
final class ListPolicyElementTestVetoListener extends PolicyDomListenerAdapter {
    final ListPolicyElementTest test;

    ListPolicyElementTestVetoListener(ListPolicyElementTest listPolicyElementTest) {
        super();
        this.test = listPolicyElementTest;
    }

    public void aboutToRemove(PolicyDomElement proposedRemoval) throws PolicyDomVetoException {
        // The message tells a removal veto apart from an edit veto.
        throw new PolicyDomVetoException("Override Remove Msg", true);
    }

    /**
     * The veto does not depend on the element, the selection or the positions, since none of them
     * is read.
     */
    public void aboutToEdit(PolicyDomElement policyDomElement, List selectedPolicyDomElements, int[] positions) throws PolicyDomVetoException {
        throw new PolicyDomVetoException("Override Edit Msg", true);
    }
}
