package net.talvomex.cpe.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;

import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * A JPanel intended to house a PolicyElementController. This JPanel has 
 * a maximum width based on the number of character that this panel 
 * wishes to display. 
 */
public class MaxWidthPanel extends JPanel {

	private PolicyElementController controller;
	/**
	 * -1 means no fixed width, and getPreferredSize then returns the superclass size unchanged.
	 */
	private int preferredWidth = -1;
	/**
	 * Becomes NONE when a character width is requested.
	 */
	private int fillDirective = GridBagConstraints.BOTH;
	
	public MaxWidthPanel(PolicyElementController controller) {
		this.controller = controller;
		calculatePreferredWidth();
		// Must run after the width calculation so that children of a ListPolicyElement end at -1.
		// fillDirective is also reset to BOTH for those children.
		usePreferredWidthForListChildren();
	}
	
	/**
	 * Immediate ListPolicyElement children must be completed in order to 
	 * fill up the available top right area, So always make these fill up the
	 * area.
	 */
	private void usePreferredWidthForListChildren() {
		PolicyElement parentElement = controller.getModel().getParent();
		if(parentElement instanceof ListPolicyElement) {
			preferredWidth = -1;
			fillDirective = GridBagConstraints.BOTH;
		}
	}

	/**
	 * Determines the Number of Characters that this Panel's controller has 
	 * stipulated it wishes to display.
	 */
	private void calculatePreferredWidth() {
		int numberOfCharacters = SwingUtils.getWidthInCharacters(controller);
		if(numberOfCharacters != -1) {
			// Converts the requested character count to a pixel width for this panel.
			preferredWidth = SwingUtils.getWidthInPixels(numberOfCharacters, this);
			fillDirective = GridBagConstraints.NONE;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		if(preferredWidth == -1) {
			return super.getPreferredSize();
		}
		else {
			Dimension preferredSize = super.getPreferredSize();
			preferredSize.width = preferredWidth;
			return preferredSize;
		}
	}
	
	/**
	 * Getter for the preferred manner by which this Component should be filled
	 * in its GridBag.
	 * @return GridBagConstraint.NONE if the preferred size of the 
	 * PolicyElementController is a specific number of characters. Otherwise, 
	 * this will return GridBagConstraints.BOTH.
	 */
	public int getFill() {
		return fillDirective;
	}

	public PolicyElementController getController() {
		return controller;
	}

	public void dispose() {
		this.controller = null;
	}
}
