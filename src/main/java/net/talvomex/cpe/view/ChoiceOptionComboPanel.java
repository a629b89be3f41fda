package net.talvomex.cpe.view;

import javax.swing.JComponent;

import net.talvomex.cpe.model.ChoicePolicyElement;

public class ChoiceOptionComboPanel extends ChoiceOptionPanel {

    protected ChoiceViewComboStrategy strategy;

    public ChoiceOptionComboPanel(PolicyElementController optionPeController,
            ChoicePolicyElement choiceModel, ChoiceViewComboStrategy strategy) {
        super(optionPeController, choiceModel);
        this.strategy = strategy;
    }

    public JComponent getComponent() {
        // Selection and any enabled state stored earlier are pushed only on the first request;
        // later changes arrive through refreshFromModel and setEnabled.
        if (!initialized) {
            initialized = true;
            internalSetEnabled(enabledState);
            synchronizeSelection();
        }
        return optionPeController.getComponent();
    }

    /**
     * Passes along the refresh call to the enclosed controller so it will 
     * refresh itself from its model, then syncs the selection.
     */
    public void refreshFromModel() {
        super.refreshFromModel();
        synchronizeSelection();
    }

    protected void internalSetEnabled(boolean enabledState) {
        optionPeController.setEnabled(enabledState);
    }

    /**
     * Sets the selection in the combo panel if it is currently selected.
     */
    private void synchronizeSelection() {
        // Only the selected option sets the combo; unselected panels leave it untouched.
        if (isSelected())
            strategy.setSelection(this);
    }

}
