package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.gui.CompoundIcon;

public class ChoiceOptionRadioGroupPanel extends ChoiceOptionPanel {

    public static final String RADIO_BUTTON_EXTENSION = ".RadioButton";

    private JRadioButton radioButton;

    private ButtonGroup buttonGroup;

    private JPanel panel;

    /**
     * Constructs the panel that will contain the enclosed PolicyElement
     * controller and the Radio button that associated with the radio group.
     * 
     * @param optionPeController the enclosed controller.
     * @param choiceModel the model of the choice policy element.
     * @param buttonGroup the radio button group for all the panels.
     */
    public ChoiceOptionRadioGroupPanel(PolicyElementController optionPeController,
            ChoicePolicyElement choiceModel, ButtonGroup buttonGroup) {
        super(optionPeController, choiceModel);
        this.buttonGroup = buttonGroup;
    }

    public JComponent getComponent() {
        lastChanceInit();
        return panel;
    }

    /**
     * Builds the panel once, on first request.
     */
    public void lastChanceInit() {
        if (!initialized) {
            initialized = true;

            panel = new JPanel();
            panel.setLayout(new BorderLayout());
            
            panel.add(createRadioButton(buttonGroup), BorderLayout.NORTH);
            panel.add(optionPeController.getComponent(), BorderLayout.CENTER);
            optionPeController.getComponent().setBorder(BorderFactory.createEmptyBorder());
            
            // Must run after panel and radioButton exist, since internalSetEnabled uses both; it
            // applies any state stored earlier.
            setEnabled(enabledState);
            syncTrackerAndButtonStates();
        }
    }

    private JRadioButton createRadioButton(ButtonGroup buttonGroup) {
        // The button is named from the option, e.g. "x.y" gives "x.y.RadioButton".
        radioButton = new JRadioButton(optionPeController.getTitle());
        radioButton.setName(new StringBuffer(optionPeController.getFullyQualifiedName())
                .append(RADIO_BUTTON_EXTENSION).toString());
        
        Icon defaultUIIcon = getDefaultUIIcon(radioButton);
        // Combines the look-and-feel radio icon with the option's icon when a default icon can be
        // found; otherwise the button keeps its usual look.
        if (defaultUIIcon != null) {
            CompoundIcon icon = CompoundIcon.getIcon(
                    new Icon[] {
                        defaultUIIcon,
                        optionPeController.getIcon()
                    });

            icon.setIconGap(radioButton.getIconTextGap());
            radioButton.setIcon(icon);
        }
        
        buttonGroup.add(radioButton);
        // The listener is attached before the sync below, so selecting the button also runs
        // radioSelected and fires enabledEvent.
        radioButton.addItemListener(new RadioItemListener());
        syncTrackerAndButtonStates();
        return radioButton;
    }

    private Icon getDefaultUIIcon(JRadioButton radioButton) {
        Class uiClass = radioButton.getUI().getClass();
        try {
            // Only a public no-argument getDefaultIcon is found; any failure here falls through to
            // null.
            Method getDefaultIcon = uiClass.getMethod("getDefaultIcon");
            return (Icon)getDefaultIcon.invoke(radioButton.getUI());
        } catch (Exception e) {
            // the UI has no default icon to look up
        }
        return null;
    }

    /**
     * Sets the button states and the GUI views (if applicable) so that they 
     * reflect the contents of their associated model.
     */
    private void syncTrackerAndButtonStates() {
        // Only ever selects. Deselection comes from the ButtonGroup, whose DESELECTED event on the
        // old button clears the choice before the new SELECTED sets it.
        if (isSelected())
            radioButton.setSelected(true);
    }

    /**
     * Passes along the refresh call to the enclosed controller so it will 
     * refresh itself from its model and syncs up the buttons.
     */
    public void refreshFromModel() {
        super.refreshFromModel();
        syncTrackerAndButtonStates();
    }

    protected void internalSetEnabled(boolean enabledState) {
        panel.setEnabled(enabledState);
        radioButton.setEnabled(enabledState);
    }

    /**
     * Called when this panels radio button is selected.
     */
    private void radioSelected() {
        choiceModel.setSelected(optionPeController.getModel());
        fireTrackableStateChanged(enabledEvent);
    }

    /**
     * Called when this panels radio button is unselected.
     */
    private void radioUnselected() {
        // Clears the choice model's selection to null.
        choiceModel.setSelected(null);
        fireTrackableStateChanged(disabledEvent);
    }
    

    /**
     * Class RadioItemListener listens for changes on the radio button and calls
     * the selected and unselected methods on the enclosing class.
     * 
     */
    private class RadioItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED)
                radioSelected();
            else    // deselected
                radioUnselected();
        }
    }

}
