package net.talvomex.cpe.model;

import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;

/**
 * Records which callbacks ran and with what arguments. Setting vetoException makes every about-to
 * callback refuse.
 */
public class MockPolicyDomListener implements PolicyDomListener {

    public boolean itemChangedCalled;
    /**
     * Counts every itemChanged call since the last init; the flag only shows that at least one
     * call came.
     */
    public int itemChangedCalledCount;

    public boolean aboutToAddCalled;
    public boolean aboutToRemoveCalled;
    public boolean aboutToEditCalled;

    public PolicyDomElement aboutToRemoveProposedRemoval;
    public PolicyDomElement aboutToAddProposedAddition;
    public MultipleCompositePolicyElement aboutToEditProposedEdit;
    /**
     * Holds the very array the caller passed, not a copy, so later writes to it by the caller show
     * here too.
     */
    public int[] aboutToEditPositions;

    public PolicyDomVetoException vetoException;

    public void init () {
        itemChangedCalled=false;
        itemChangedCalledCount=0;
        aboutToAddCalled=false;
        aboutToRemoveCalled=false;
        aboutToEditCalled=false;
        aboutToRemoveProposedRemoval=null;
        aboutToAddProposedAddition=null;
        aboutToEditProposedEdit=null;
        aboutToEditPositions=null;
        // The veto is cleared as well, so a test that wants a refusal must set vetoException after
        // calling init.
        vetoException=null;
    }

    public void itemChanged () {
        itemChangedCalled=true;
        itemChangedCalledCount++;
    }

    public void aboutToAdd (
            PolicyDomElement policyDomElement)
            throws PolicyDomVetoException {
        aboutToAddCalled=true;
        aboutToAddProposedAddition=policyDomElement;
        // The call and its argument are recorded before the veto is thrown, so tests still see
        // them when vetoed.
        if (vetoException!=null){
            throw vetoException;
        }
    }

    public void aboutToRemove (
            PolicyDomElement policyDomElement)
            throws PolicyDomVetoException {
        aboutToRemoveCalled=true;
        aboutToRemoveProposedRemoval=policyDomElement;
        if (vetoException!=null){
            throw vetoException;
        }
    }

    public void aboutToEdit (
            PolicyDomElement policyDomElement,
            List selectedElements, int[] modelRows)
            throws PolicyDomVetoException {
        aboutToEditCalled=true;

        // The edited element must be a dom adapter around a MultipleCompositePolicyElement.
        // Anything else throws ClassCastException.
        aboutToEditProposedEdit = (MultipleCompositePolicyElement)
                ((CompositePolicyElementDomAdapter)policyDomElement).getCompositePolicyElement();

        aboutToEditPositions=modelRows;
        if (vetoException!=null){
            throw vetoException;
        }
    }
}
