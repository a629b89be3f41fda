package net.talvomex.cpe.view;

import java.awt.Component;

import net.talvomex.cpe.model.PolicyElement;

/**
 * Presentation of the available <code>ChoiceOption</code>s. Varied
 * implementations are possible, for example using combobox, or radio buttons.
 *
 */
public interface ChoiceViewStrategy {

	/**
	 * Create a new <code>ChoiceOptionPanel</code>.
	 */
	public ChoiceOptionPanel createChoiceOptionPanel(
			PolicyElementController choiceOptionPeController,
			PolicyElement model);

	/**
	 * Add ChoiceOptionPanel to the view.
	 */
	public void addOptionPanelToView(ChoiceOptionPanel optionPanel);

	/**
	 * Perform final initialization after all <code>ChoiceOptionPanel</code>s
	 * were added to the view.
	 */
	public void finishInit();

	/**
	 * Add a <code>Component</code> to the view with associated constraints.
	 * <p>
	 *
	 * Strategy holds reference to the central view holding the <code>GuiComponent</code>s.
	 */
    public void addToView(Component c, Object constraint);
    
	/**
	 * Enables or disables the strategy's own selector control; strategies with no control do
	 * nothing.
	 */
	public void setEnabled(boolean enabled);

	/**
	 * Makes the selector control read-only; strategies with no control do nothing.
	 */
	public void setReadOnly();

}
