/*
 * Shows an option only while the choice model has it selected: getComponent returns the enclosed
 * controller's component then, and null otherwise.
 */
package net.talvomex.cpe.view;

import javax.swing.JComponent;

import net.talvomex.cpe.model.ChoicePolicyElement;

public class ChoiceOptionFixedPanel extends ChoiceOptionPanel {

    public ChoiceOptionFixedPanel(PolicyElementController optionPeController,
            ChoicePolicyElement choiceModel) {
        super(optionPeController, choiceModel);
        // Nothing is built here, so setEnabled reaches the option's controller at once.
        initialized = true;
    }

    protected void internalSetEnabled(boolean enabledState) {
        optionPeController.setEnabled(enabledState);
    }

    /**
     * Selection is checked on each call, so a change in the model is reflected the next time the
     * component is requested.
     */
    public JComponent getComponent() {
        if (!isSelected())
            return null;
        return getOptionPeController().getComponent();
    }

}
