/*
 * Policy DOM listener that refuses every remove and edit request by throwing a veto exception with
 * a fixed message.
 */
package net.talvomex.cpe.model;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;

final class ListPolicyElementTest$1 extends PolicyDomListenerAdapter {
    private final ListPolicyElementTest outer;
    ListPolicyElementTest$1(ListPolicyElementTest outer) {
        super();
        this.outer = outer;
    }
    public void aboutToRemove (PolicyDomElement table)
            throws PolicyDomVetoException {
        // Always vetoes, so any removal that consults this listener is stopped.
        throw new PolicyDomVetoException ("Override Remove Msg", true);
    }
    public void aboutToEdit (PolicyDomElement table,
            List selectedElements, int[] modelRows)
            throws PolicyDomVetoException {
        // The selection and model rows are ignored; the edit is always refused.
        throw new PolicyDomVetoException ("Override Edit Msg", true);
    }
}
