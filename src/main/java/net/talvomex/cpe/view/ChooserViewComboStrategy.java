package net.talvomex.cpe.view;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.StatusPanel;
import net.talvomex.gui.CompoundIcon;

/**
 * Extension to the ChoiceViewComboStrategy specifically for Chooser behavior.
 * 
 *
 */
public class ChooserViewComboStrategy extends ChoiceViewComboStrategy
	implements StateHandler {

	private TypeInstance 	chooserTypeInstance;
	
	/**
	 * This initializer runs only after the superclass constructor and its init() have returned.
	 */
	private StateDisplay stateDisplay = NullStateDisplay.INSTANCE;
	/**
	 * Assigned in createPanel during the superclass constructor. It has no initializer, so that
	 * assignment is not overwritten.
	 */
	private StatusPanel statusPanel;

	public ChooserViewComboStrategy(ChooserPolicyElementView view) {
		super(view);
	}

	/**
	 * Create a <TT>StatusPanel</TT> as the panel holding the combo box.
	 * 
	 *  @see net.talvomex.cpe.view.ChoiceViewComboStrategy#createPanel()
	 */
	protected JPanel createPanel() {
		// Holding the combo in a StatusPanel lets setStates show the combined child states next to
		// it.
		statusPanel = new StatusPanel();
		return statusPanel;
	}

	protected void init() {
		// Must come before super.init(), which calls addComboLabel, and that reads the type
		// instance.
		chooserTypeInstance = getTypeInstance();
		super.init();
	}
	
	public void finishInit() {
		super.finishInit();
		// Runs after the listener is attached, so selecting the stored name shows its card and
		// writes the name back through setModelSelection.
		setSelection(getSelectedModelElementName());
	}
	
	protected Icon getIcon(PolicyElement pe) {
		// Every item gets the current state icon laid over its own icon.
		return getIcon(pe.getIcon());
	}

	/**
	 * Set the selected-name in the <code>TypeInstance</code>, which is
	 * holding a type of <code>SimpleChooserType</code> or
	 * <code>ComplexChooserType</code>.
	 */
	protected void setModelSelection(ChoiceOptionPanel selectedItem) {
		try {
			// Stores the option's name, not its model. A rejected value is ignored, but the card
			// switch in itemStateChanged still happens.
			chooserTypeInstance.setValue(selectedItem.getOptionPeController().getModel().getName());
		} catch (ValidationException e) {
			// no action required
		}
	}

	/**
	 * Create custom <code>createChoiceOptionPanel</code> to
	 * distinguish the selected item.
	 */
	public ChoiceOptionPanel createChoiceOptionPanel(PolicyElementController choiceOptionPeController,
                                                     PolicyElement model) {
		// The model argument is not used; the panel decides its selected state by name.
		return new ChoserOptionComboPanel(choiceOptionPeController, this);
	}

	public String getSelectedModelElementName() {
		// The stored selection is compared by its text form.
		return chooserTypeInstance.getValue().toString();
	}

	protected void addComboLabel(JPanel panel) {
		String label = chooserTypeInstance.getLabel();
		if (0 < label.length()) {
			panel.add(getStatusLabel(
					I18n.appendColon(label),
					chooserTypeInstance.getIcon()),
					constraints);
		}
	}

	public void addOptionPanelToView(ChoiceOptionPanel optionPanel) {
		super.addOptionPanelToView(optionPanel);
		// Each option reports its states here, so the latest report from any option drives the
		// shared display.
		optionPanel.getPolicyElement().addStateHandler(this);
	}

	private TypeInstance getTypeInstance() {		
		PolicyElement model = view.getController().getModel();

		// Only a CompositePolicyElement model provides the chooser type instance.
		if (model instanceof CompositePolicyElement) {
			CompositePolicyElement cpe = (CompositePolicyElement) model;
			String typeName = cpe.getComplexTypeElement().getChildElementChooserName();
			return cpe.getTypeInstance(typeName);
		}
		// Models that are not composite supply no chooser type instance.
		return null;
	}
	
/* ==========================================================================
 * 
 * STATE
 *
 * ======================================================================= */

	/**
	 * implements the <code> StateHandler </code> interface.  
	 * 
	 * StateDisplay is associated with the child ready for selection.
	 * The child states are converged into a single <code>StatusPanel</code>.The
	 * <code>TypeInstance</code> icon is used as the base icon.
	 */
	public void setStates(Map states, PolicyElement pe) {
		// Replaces the display, and the repaint makes the renderer pick up the new state icon.
		stateDisplay = StateDisplayFactory.create(states, pe);
		comboBox.repaint();
		statusPanel.setStates(states, pe);
		return;
	}

	private JLabel getStatusLabel(String label, Icon icon) {
		return new JLabel(label, getIcon(icon), SwingConstants.TRAILING);
	}

	private Icon getIcon(Icon baseIcon) {
		// Null while the superclass constructor builds the combo label, before the field
		// initializer has run.
		Icon displayIcon = (stateDisplay == null) ? null : stateDisplay.getDisplayIcon(false);
		if (null == displayIcon) {
			return baseIcon;
		}
		else {
			// The state icon comes first, with the base icon after it.
			return CompoundIcon.getIcon(new Icon[]{displayIcon, baseIcon});
		}
	}
}
