/*
 * Picks an option-panel strategy from the choice's view setting and uses it to wrap each child
 * controller in a ChoiceOptionPanel.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.ChoicePolicyElement;

public class ChoicePolicyElementView extends ChooserPolicyElementView {

    public ChoicePolicyElementView(ChoicePolicyElementController controller) {
        super(controller);
    }

    public void add(PolicyElementController controller) {
        ChoiceOptionPanel choicePanel = strategy.createChoiceOptionPanel(controller, getController().getModel());
        // When the strategy returns null, nothing is added for that child.
        if (choicePanel != null) {
            getController().add(choicePanel);
        }
    }

    protected void initStrategy() {
        String view = ((ChoicePolicyElement)getController().getModel()).getChoice().getView();
        // "comboBox" and "fixed" select those strategies, and any other value selects radio
        // buttons.
        if (view.equals("comboBox")) {
            strategy = new ChoiceViewComboStrategy(this);
        } else if (view.equals("fixed")) {
            strategy = new ChoiceViewFixedStrategy(this);
        } else {
            strategy = new ChoiceViewRadioStrategy(this);
        }
    }

}
