/*
 * Adds each option panel's component to the controller panel and hands one ButtonGroup, created in
 * the constructor, to every option panel it creates. setReadOnly later walks whatever buttons that
 * group holds and makes each JComponent among them read-only. Enabling and finishInit do nothing,
 * while extra components are forwarded to the controller panel.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * Presents the available choices using a list of <code>JRadioButton</code>s.
 * <p>
 * @see ChoiceOptionRadioGroupPanel
 
 */
public class ChoiceViewRadioStrategy implements ChoiceViewStrategy {
    
    private ChooserPolicyElementView  view;
    /**
     * Shared by all option panels this strategy creates, because it is made once per strategy.
     */
    private ButtonGroup buttonGroup;

/* =========================================================================
 * 
 * CONSTRUCTOR
 *
 * ======================================================================= */

	public ChoiceViewRadioStrategy(ChooserPolicyElementView view) {
		super();
		this.view = view;
		buttonGroup = new ButtonGroup();
	}

/* =========================================================================
 * 
 * INTERFACE: ChoiceViewStrategy
 *
 * ======================================================================= */

	public ChoiceOptionPanel createChoiceOptionPanel(PolicyElementController choiceOptionPeController,
			                                         PolicyElement model) {
		return new ChoiceOptionRadioGroupPanel(choiceOptionPeController,
				                          (ChoicePolicyElement) model,
				                          buttonGroup);
	}

	public void addOptionPanelToView(ChoiceOptionPanel optionPanel) {
		// No constraints are passed, so the panel goes into the controller panel's layout with
		// default placement.
		view.getControllerPanel().add(optionPanel.getComponent());
	}
    
	public void finishInit() {
	}
	
    public void addToView(Component c, Object constraint) {
		// Unlike the combo and fixed strategies, extra components do reach the controller panel,
		// with the caller's constraints.
		view.getControllerPanel().add(c, constraint);
	}
   
	public void setEnabled(boolean enabled) {
	}

	public void setReadOnly() {
		Enumeration elems = buttonGroup.getElements();
		while (elems.hasMoreElements()) {
			Object elem = elems.nextElement();
			if (elem instanceof JComponent) {
				SwingUtils.setReadOnly((JComponent) elem);
			}
		}
	}
}
