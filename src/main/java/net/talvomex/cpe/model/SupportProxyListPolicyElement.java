/*
 * Holds support rows under no parent of its own: the parent given at construction is kept aside
 * and used only for its policy document and name. The support-driven lists that register as change
 * listeners are also kept as dependants, and they serve as its state parents. Its state tracker is
 * a SupportProxyStateTrackerImpl, created on first request. When a dependant registers, every
 * state currently held is reposted to it under that dependant's name, and when it unregisters
 * those states are cleared from it again.
 */
package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.view.StateObject;
import net.talvomex.cpe.view.StateTracker;
import net.talvomex.cpe.view.SupportProxyStateTrackerImpl;

/**
 * A SupportProxyListPolicyElement has the table lookup ability that allows
 * normal list functionality, ie getById, contains(), add, edit, remove, index,
 * etc. It can be thought of as a PolicyElement friendly table model.
 * 
 */

public class SupportProxyListPolicyElement extends ListPolicyElement {

    private PolicyElement originalParent;
    private List dependantLpes;

    public SupportProxyListPolicyElement(PolicyElement parent, ComplexTypeElement complexTypeElement,
            String supportProxyName) throws InvalidSchemaException {
        // The base list gets a null parent, while originalParent keeps the real one.
        super(null, complexTypeElement, supportProxyName);
        this.originalParent = parent;
    }

    public PolicyDomPolicy getPolicyDomPolicy() {
        return originalParent == null ? null : originalParent.getPolicyDomPolicy();
    }

    public void addListChangeListener(ListChangeListener listener) {
        super.addListChangeListener(listener);
        getDependantLpes().add(listener);

        // Every listener must be a SupportDrivenListPolicyElement, since it is cast here to
        // receive the adapted states.
        postStateToDependant((SupportDrivenListPolicyElement) listener);
    }

    public void removeListChangeListener(ListChangeListener listener) {
        super.removeListChangeListener(listener);
        getDependantLpes().remove(listener);

        clearStateToDependant((SupportDrivenListPolicyElement) listener);
    }

    public StateTracker getStateTracker() {
        if (stateTracker == null) {
            stateTracker = new SupportProxyStateTrackerImpl(this);
        }
        return stateTracker;
    }

    public String getParentName() {
        return originalParent.getName();
    }

    public List getStateParents() {
        return getDependantLpes();
    }

    public List getDependantLpes() {
        if (dependantLpes == null) {
            dependantLpes = new ArrayList();
        }
        return dependantLpes;
    }

    /**
     * Each held state goes through postAdaptedState, which clones it onto that dependant's
     * name-adapted trackable before posting.
     */
    private void postStateToDependant(SupportDrivenListPolicyElement dependant) {
        SupportProxyStateTrackerImpl stateTracker = (SupportProxyStateTrackerImpl) getStateTracker();
        Collection states = stateTracker.getAllStates();
        for (Iterator iter = states.iterator(); iter.hasNext();) {
            StateObject state = (StateObject) iter.next();
            dependant.postAdaptedState(state);
        }
    }

    private void clearStateToDependant(SupportDrivenListPolicyElement dependant) {
        SupportProxyStateTrackerImpl stateTracker = (SupportProxyStateTrackerImpl) getStateTracker();
        Collection states = stateTracker.getAllStates();
        for (Iterator iter = states.iterator(); iter.hasNext();) {
            StateObject state = (StateObject) iter.next();
            dependant.clearAdaptedState(state);
        }
    }

}
