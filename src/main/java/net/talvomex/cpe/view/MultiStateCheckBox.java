package net.talvomex.cpe.view;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.typecomponent.StateMachine;
import net.talvomex.cpe.typecomponent.TriState;

/**
 * This check box is similar to a normal 
 * check box but displays three different icons
 * when the underlying button is true, false or null.
 * It is also possible to have a box that has a state of true 
 * that is disabled. Indicative of containing a Default Value
 */
public class MultiStateCheckBox extends JCheckBox implements ActionListener, StateHandler {
	
	private StateMachine stateMachine;
	/**
	 * While true, updateIcon leaves the icons alone so that the mixed icon set by setStates stays
	 * shown.
	 */
	boolean isMixed = false;
	
	public MultiStateCheckBox(StateMachine stateMachine) {
		this("", stateMachine);
	}
	
	public MultiStateCheckBox(String text, StateMachine stateMachine) {
		super(text);
		this.stateMachine = stateMachine;
		// Replaces the default model so that each click first advances the state machine.
		setModel(new MultiStateButtonModel(this.stateMachine));
		// Shows the icon for the initial state before any click or observer update.
		updateIcon();
		addActionListener(this);
		addStateMachineObserver();
	}
	
	/**
	 * Copies this component's current insets into <code>insets</code>.
	 */	
	public Insets getInsets(Insets insets) {
		// Fills the caller's Insets object rather than returning a new one.
		Insets askedInsets = getInsets();
		
		insets.top = askedInsets.top;
		insets.bottom = askedInsets.bottom;
		insets.right = askedInsets.right;
		insets.left = askedInsets.left;
		
		return insets;
	}
	
	private void addStateMachineObserver() {
		stateMachine.addObserver(new Observer() {
			public void update(Observable observable, Object argument) {
				updateIcon();
			}
		});
	}
	
	private void updateIcon() {
		if (!isMixed) {
			TriState state = stateMachine.getState();
			setIcon(state.icon);
			setDisabledIcon(state.disabledIcon);
		}
	}
	
	/**
	 * This method need not be used as the value is programatically set and updated. 
	 * When the user toggles the state, handling of the state occurs in the actionPerformed method.
	 */
	public boolean isSelected()
	{
		// Selection is held by the StateMachine, so any caller of this method gets an exception.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Not supported; the state is held by the StateMachine.
	 */
	public void setSelected(boolean selected)
	{
		throw new UnsupportedOperationException();	
	}
	
	public void actionPerformed(ActionEvent e) {
		updateIcon();
	}

	private class MultiStateButtonModel extends DefaultButtonModel {
		private StateMachine stateMachine;
		
		public MultiStateButtonModel(StateMachine stateMachine) {
			super();
			this.stateMachine = stateMachine;
		}
		protected void fireActionPerformed(ActionEvent e) {
			// Advances before listeners are notified, so actionPerformed and any other listener
			// see the new state.
			stateMachine.advance();
			super.fireActionPerformed(e);
		}
	}
	
	/**
	 * Demo window showing the check box in several states, enabled and disabled, beside a plain
	 * JCheckBox.
	 */
	public static void main(String[] args) throws Exception {
		// Create the Frame
		JFrame frame = new JFrame("MultiStateCheckBox Demo");
		
		// Create the JPanel 
		JPanel panel = new JPanel();
		
		// Create the MultiStateCheckBox and add it to the panel.
		MultiStateCheckBox msCheck2 = new MultiStateCheckBox("MultiStateCheckBox", new StateMachine.ThreeStateMachine(TriState.MIXED));
		panel.add(new JCheckBox("JCheckBox", false));
		panel.add(msCheck2);

		MultiStateCheckBox msCheck3 = new MultiStateCheckBox("true disabled", new StateMachine.ThreeStateMachine(TriState.ENABLED));
		msCheck3.setEnabled(false);
		MultiStateCheckBox msCheck4 = new MultiStateCheckBox("false disabled", new StateMachine.ThreeStateMachine(TriState.DISABLED));
		msCheck4.setEnabled(false);
		MultiStateCheckBox msCheck5 = new MultiStateCheckBox("null disabled", new StateMachine.ThreeStateMachine(TriState.UNSPECIFIED));
		msCheck5.setEnabled(false);

		panel.add(msCheck3);
		panel.add(msCheck4);
		panel.add(msCheck5);
		
		// Set the JPanel as the content pane of the JFrame.
		frame.getContentPane().add(panel);
		
		// Pack and show the Frame.
		frame.pack();
		frame.setVisible(true);
		
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.view.StateHandler#setStates(java.util.Map, net.talvomex.cpe.model.PolicyElement)
	 */
	public void setStates(Map states, PolicyElement changedElement) {
		// Only the presence of the "mixed" key counts. After mixed is cleared, the state icon
		// returns only on the next click or state machine update.
		isMixed = states.containsKey("mixed");
		if (isMixed) {
			setIcon(TriState.MIXED.icon);
		}
	}
}
