/*
 * Puts option panels straight into the view's controller panel instead of offering a selector, but
 * only those that report isSelected when they are added. Each one gets its own constraints that
 * fill both ways and take the vertical weight. With no widget of its own, the strategy does
 * nothing in finishInit, addToView, setEnabled and setReadOnly.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.GridBagConstraints;

import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * Presents the active choices using polymorphism, and hides inactive
 * <code>ChoiceOptionPanel</code>s.
 * <p>
 * @see ChoiceOptionFixedPanel

 */
public class ChoiceViewFixedStrategy implements ChoiceViewStrategy {

	/**
	 * Source of the controller panel that receives the selected option's component.
	 */
	private ChoicePolicyElementView view;

/* =========================================================================
 * 
 * CONSTRUCTOR
 *
 * ======================================================================= */

	public ChoiceViewFixedStrategy(ChoicePolicyElementView view) {
		super();
		this.view = view;
	}

/* =========================================================================
 * 
 * IMPLEMENTATION
 *
 * ======================================================================= */

	private GridBagConstraints getConstraints() {
		// A new object on each call, so no two added panels share mutated constraints.
		GridBagConstraints constraints = 
			new PepConstraintsAdjustor().getConstraints();
		constraints.fill   = GridBagConstraints.BOTH;
		constraints.weighty = 1.0;
		return constraints;
	}
	
	
/* =========================================================================
 * 
 * INTERFACE: ChoiceViewStrategy
 *
 * ======================================================================= */

	public ChoiceOptionPanel createChoiceOptionPanel(PolicyElementController choiceOptionPeController,
			                                         PolicyElement model) {
		// Unlike the combo strategy, no back-reference to the strategy is handed to the panel.
		return new ChoiceOptionFixedPanel(choiceOptionPeController,
				                          (ChoicePolicyElement) model);
	}

	/**
	 * Add only active panels, for appropriate polymorphic binding.
	 */
	public void addOptionPanelToView(ChoiceOptionPanel optionPanel) {
		// An option that is not selected at this moment is not placed in the view by this method.
		if (optionPanel.isSelected()) {
			view.getControllerPanel().add(
					optionPanel.getComponent(),
					getConstraints());
		}
	}
    
	/**
	 * There is no listener or renderer to install here.
	 */
	public void finishInit() {
	}
	
    public void addToView(Component c, Object constraint) {
	}
   
	public void setEnabled(boolean enabled) {
	}
	
	public void setReadOnly() {
	}
    
}
