/*
 * Provides a checkbox editor whose value is the string "true" or "false", and keeps the box
 * unchecked unless the external IP address element holds exactly one child not named "Static".
 * createCheckBox finds that element in the policy DOM and registers an inner listener for its
 * "choice" changes. It then evaluates the state once, and every later change to the element runs
 * the same evaluation again. The alwaysDisabled flag links that evaluation to the checkbox's own
 * item listener. The item listener undoes any attempt to check the box while the flag is set, then
 * pushes the value to the model.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * A checkbox used to enable/disable the DNS Proxy. It is forced unchecked
 * unless the external IP address choice is a single non-"Static" element.
 */
public class DNSCheckboxTypeComponent extends TypeComponent implements ItemListener {

    /**
     * The editing widget; its selected state is the component's value, which getValue reports as
     * "true" or "false".
     */
    JCheckBox checkBox;
    PolicyDomPolicy policy;
    /**
     * The external IPAddress element whose children decide whether the box may be checked; it is
     * set once in createCheckBox and watched for "choice" changes.
     */
    PolicyDomElement policyElement;
    ipChoiceListener listener;
    /**
     * Written by updateCheckboxState and read by itemStateChanged; while it is true the checkbox
     * cannot stay selected.
     */
    boolean alwaysDisabled;

    /*
     * (non-Javadoc)
     * @see net.talvomex.cpe.typecomponent.TypeComponent#TypeComponent(net.talvomex.cpe.model.TypeInstance, net.talvomex.cpe.view.ErrorTracker)
     */
    public DNSCheckboxTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        super(instance, errorTracker);
    }

    /*
     * (non-Javadoc)
     * @see net.talvomex.cpe.typecomponent.TypeComponent#createComponent()
     */
    protected void createComponent() {
        // Add the stuff
        getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));
        getPanel().add(createCheckBox());
    }

    /**
     * Must run before anything reads checkBox or policyElement. A missing IPAddress path is
     * rethrown as InvalidSchemaException, so a schema without it fails while the panel is built.
     */
    private Component createCheckBox() {
        // Note that we're going to be watching this..
        checkBox = new JCheckBox();
        // Attached before the first state evaluation, so every later selection, by the user or by
        // code, passes through itemStateChanged.
        checkBox.addItemListener(this);

        alwaysDisabled = false;
        policy = relatedInstance.getPolicyDomPolicy();
        try {
            policyElement = policy.getPolicyDomElement(".policy.RoutingModeConfig.ExternalConfig.IPAddress");
        } catch (PolicyDomException e) {
            throw new InvalidSchemaException(e, e.getMessage(), "BadSchema for DNSCheckbox plugin");
        }
        // Note that we're going to be listening for a change in the Choice
        // element.
        listener = new ipChoiceListener();
        // Registered before the first evaluation; later changes to the choice rerun
        // updateCheckboxState through ipChoiceListener.itemChanged.
        policyElement.addListener("choice", listener);

        updateCheckboxState();
        // Return it
        return checkBox;
    }

    /**
     * Starts from disabled and clears the flag only when there is exactly one child whose name is
     * not "Static". One "Static" child, no children or two children all leave the box disabled,
     * while a single child of any other name enables it. Unchecking an already checked box here
     * fires an item event, so the model is updated too.
     */
    private void updateCheckboxState() {
        alwaysDisabled = true;
        List choiceElements = policyElement.getChildren();
        if (choiceElements.size() == 1) {
            PolicyDomElement choice = (PolicyDomElement) choiceElements.get(0);
            if (choice.getName().equals("Static")) {
                this.alwaysDisabled = true;
            } else {
                this.alwaysDisabled = false;
            }
        }
        if (alwaysDisabled) {
            checkBox.setSelected(false);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        // While the flag is set, a selection is undone at once. The resulting DESELECTED event
        // re-enters this method, so the model is also synchronized with the reset value.
        if (alwaysDisabled) {
            // We're always disabled.
            //  Reset the state to be unchecked
            if (e.getStateChange() == ItemEvent.SELECTED) {
                checkBox.setSelected(false);
            }
        }
        synchronizeModelAndValidate();
    }

    /**
     * Writes "true" or "false" to the bound instance; a ValidationException is rethrown as
     * InvalidSchemaException.
     */
    private void updateModel() {
        // Transfers data to model.
        try {
            relatedInstance.setValue(getValue());
        } catch (ValidationException e) {
            throw new InvalidSchemaException(e, e.getMessage(),
                    "Validation exception for DNSCheckboxTypeComponent in during updateModel to '" + getValue() + "'");
        }
    }

    /*
     * (non-Javadoc)
     * @see net.talvomex.cpe.typecomponent.TypeComponent#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
        // If value is "true", select checkbox, else unselect checkbox
        String val = (String) value;
        // Only the exact string "true" checks the box; any other string unchecks it, and a
        // non-String value fails the cast. A check made while alwaysDisabled is set is undone by
        // itemStateChanged.
        if (val.equals("true")) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);

        }
    }

    /*
     * (non-Javadoc)
     * @see net.talvomex.cpe.typecomponent.TypeComponent#getValue()
     */
    public Object getValue() {
        if (checkBox.isSelected()) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Synchronizing after the superclass call pushes the current checkbox value to the model each
     * time the enabled state is set.
     */
    protected void internalSetEnabled(boolean b) {
        super.internalSetEnabled(b);

        //  Make sure that information is properly transferred to model.
        synchronizeModelAndValidate();
    }

    /**
     * Acts only in itemChanged; the veto hooks have empty bodies, so this listener never refuses
     * an add, remove or edit.
     */
    private class ipChoiceListener implements PolicyDomListener {

        /*
         * (non-Javadoc)
         * @see net.talvomex.cpe.api.dom.PolicyDomListener#aboutToAdd(net.talvomex.cpe.api.dom.PolicyDomElement)
         */
        public void aboutToAdd(PolicyDomElement proposedAddition) throws PolicyDomVetoException {
        }

        private void checkForDuplicate(PolicyDomElement proposedAddition, int currentPosition) throws PolicyDomVetoException {
        }

        /*
         * (non-Javadoc)
         * @see net.talvomex.cpe.api.dom.PolicyDomListener#aboutToRemove(net.talvomex.cpe.api.dom.PolicyDomElement)
         */
        public void aboutToRemove(PolicyDomElement proposedRemoval) throws PolicyDomVetoException {
        }

        private boolean isSafeToRemoveItem(PolicyDomElement proposedRemoval) {
            return true;
        }

        /*
         * (non-Javadoc)
         * @see net.talvomex.cpe.api.dom.PolicyDomListener#itemChanged()
         */
        public void itemChanged() {
            updateCheckboxState();
        }

        /*
         * (non-Javadoc)
         * @see net.talvomex.cpe.api.dom.PolicyDomListener#aboutToEdit(net.talvomex.cpe.api.dom.PolicyDomElement, int)
         */
        public void aboutToEdit(PolicyDomElement proposedEdit, int position) throws PolicyDomVetoException {
        }

        /*
         * (non-Javadoc)
         * @see net.talvomex.cpe.api.dom.PolicyDomListener#aboutToEdit(net.talvomex.cpe.api.dom.PolicyDomElement, java.util.List, int[])
         */
        public void aboutToEdit(PolicyDomElement proposedEdit, List selectedElements, int[] positions) throws PolicyDomVetoException {
        }
    }

}
